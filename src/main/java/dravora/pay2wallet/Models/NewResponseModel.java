/*
 * Read-only holder for a reply's status, message and response; with no setters or constructor, its
 * private fields can only be filled by reflection, as a JSON parser does.
 */
package dravora.pay2wallet.Models;

/**
 * Every backend reply: {"status": int, "message": "...", "response": value}. response is any JSON
 * value; screens serialise it again and read it as an object or an array.
 */
public class NewResponseModel {

    private int status;

    private String message;

    private Object response;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Object getResponse() {
        return response;
    }
}
