/*
 * Builds a Date model from one entry of an event's dates array, passing id, date, title and
 * description to the parent setters while unknown JSON keys are skipped.
 */
package com.calteto.symposium.datatypes;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.elnelor.model.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DateResponse extends Date {

    //#####################################################
    //## CONSTRUCTOR
    //#####################################################

    public DateResponse(@JsonProperty("id") int id, @JsonProperty("date") long date, @JsonProperty("title") String title, @JsonProperty("description") String description) {
        // The JSON key id becomes the model's code.
        setCode(id);
        setDate(date);
        setTitle(title);
        setDescription(description);
    }

}
