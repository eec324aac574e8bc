// Stand-in for the data-access framework's Operation: takes the configured operation handlers. The stand-in
// runs its writes directly and has no handlers to configure.
package com.adventnet.persistence.internal;

import org.w3c.dom.Element;

public class Operation {
    public static void setOperationHandler(Element operationHandler) {
        // no operation handlers in the stand-in
    }
}
