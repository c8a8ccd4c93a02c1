package com.ixrovex.authentication.subscription.models;

/**
 * A named message of the subscription service, as the values of the "messages" maps in the product
 * rules and the consumer record. The body is text, often HTML-wrapped JSON.
 */
public class Message {

    String name = "";
    String body = "";

    public String getName() {
        return name;
    }

    public String getBody() {
        return body;
    }
}
