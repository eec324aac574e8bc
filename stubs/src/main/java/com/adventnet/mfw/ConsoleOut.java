// Stand-in for the server framework's ConsoleOut: messages meant for the console of the running server.
package com.adventnet.mfw;

public final class ConsoleOut {

    private ConsoleOut() {
    }

    public static void println(String text) {
        System.out.println(text);
        System.out.flush();
    }

    public static void print(String text) {
        System.out.print(text);
        System.out.flush();
    }
}
