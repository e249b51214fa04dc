/*
 * Callback taking an id and a title, called by the category and more buttons.
 */
package com.quanezo.eserler;

public interface SendReqInterface {
    void sendReq(int id, String text);
}
