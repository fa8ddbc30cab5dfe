/*
 * Holds one message's number, name, date and text, all public and set in the constructor.
 */
package vcard.io;

public class MessageInfo {
    public String number;
    public String name;
    public String date;
    public String text;

    public MessageInfo(String number, String name, String date, String text) {
        this.number = number;
        this.name = name;
        this.date = date;
        this.text = text;
    }
}
