/*
 * Maps an attendee JSON object onto the Attendee model: id, name and email go through the parent
 * setters, and any other JSON keys are ignored.
 */
package com.calteto.symposium.datatypes;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.elnelor.model.Attendee;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AttendeeResponse extends Attendee {

    public AttendeeResponse(@JsonProperty("id") int id,
                            @JsonProperty("name") String name,
                            @JsonProperty("email") String email) {

        setCode(id);
        setName(name);
        setEmail(email);

    }
}
