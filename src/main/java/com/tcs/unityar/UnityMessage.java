/*
 * Holds one message for Unity: a game object, a function and an argument, which the fragment
 * passes unchanged to UnitySendMessage.
 */
package com.tcs.unityar;

public class UnityMessage {
    public UnityMessage(String gameObject, String function, String argument) {
        this.gameObject = gameObject;
        this.function = function;
        this.argument = argument;
    }

    public String gameObject;
    public String function;
    public String argument;
}
