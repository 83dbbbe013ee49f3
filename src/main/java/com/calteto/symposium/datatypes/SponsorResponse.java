/*
 * Maps one sponsor JSON object onto the Sponsor model. Each annotated constructor argument goes
 * straight to its setter, so the object is fully filled as soon as Jackson builds it.
 */
package com.calteto.symposium.datatypes;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.elnelor.model.Sponsor;

/**
 * Jackson creates this through the annotated constructor. "id" becomes the code, and unknown keys
 * are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SponsorResponse extends Sponsor {

    //#####################################################
    //## CONSTRUCTOR
    //#####################################################

    public SponsorResponse(@JsonProperty("id") int id,
                           @JsonProperty("name") String name,
                           @JsonProperty("picture") String picture,
                           @JsonProperty("description") String description,
                           @JsonProperty("link") String link) {

        // If a key is absent, Jackson passes the type's default value to the creator: 0 for id and
        // null for the strings.
        setCode(id);
        setName(name);
        setPicture(picture);
        setDescription(description);
        setLink(link);

    }

}
