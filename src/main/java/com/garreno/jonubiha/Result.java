/*
 * One-method callback handed a response string to act on.
 */
package com.garreno.jonubiha;

public abstract class Result {

    abstract void run(String res);
}
