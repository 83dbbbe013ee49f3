/*
 * Turns a notification JSON object into the Notification model by passing id, event_id,
 * partner_id, delivery_date, title and body to the parent setters; keys not named here are
 * ignored.
 */
package com.calteto.symposium.datatypes;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.elnelor.model.Notification;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationResponse extends Notification {

    //#####################################################
    //## CONSTRUCTOR
    //#####################################################

    public NotificationResponse(@JsonProperty("id") int code,
                                @JsonProperty("event_id") int event_id,
                                @JsonProperty("partner_id") int partner_id,
                                @JsonProperty("delivery_date") long delivery_date,
                                @JsonProperty("title") String title,
                                @JsonProperty("body") String body) {
        // The JSON id is stored as code; delivery_date is read as a long, and with Jackson's
        // defaults any missing numeric key arrives as 0.
        setCode(code);
        setEvent_id(event_id);
        setPartner_id(partner_id);
        setDelivery_date(delivery_date);
        setTitle(title);
        setBody(body);
    }

}
