// Stand-in for the service pack updater's ConsoleOut: messages for the console the updater runs in.
package com.adventnet.tools.update.installer;

public final class ConsoleOut {

    private ConsoleOut() {
    }

    public static void println(String text) {
        System.out.println(text);
        System.out.flush();
    }
}
