// Stand-in for the RADIUS client library's DefaultDictionary: names the standard RFC 2865 attribute set,
// which the TinyRadius library behind RADIUSClient always uses.
package com.theorem.radius3.dictionary;

public class DefaultDictionary {
}
