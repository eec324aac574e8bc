// Stand-in for the monitoring host's SAXErrorHandler: logs parser warnings and fails on errors.
package com.adventnet.nms.extranet.utils.server;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Warnings are only logged; errors and fatal errors rethrow, stopping the parse.
 */
public class SAXErrorHandler implements ErrorHandler {

    private static final Logger LOGGER = Logger.getLogger(SAXErrorHandler.class.getName());

    public void warning(SAXParseException e) {
        LOGGER.log(Level.WARNING, "XML warning at line " + e.getLineNumber() + ": " + e.getMessage());
    }

    public void error(SAXParseException e) throws SAXException {
        throw e;
    }

    public void fatalError(SAXParseException e) throws SAXException {
        throw e;
    }
}
