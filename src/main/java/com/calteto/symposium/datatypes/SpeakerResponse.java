/*
 * Maps a speaker JSON object onto the Speaker model, handing id, name, curriculum and picture to
 * the parent setters and skipping any other keys.
 */
package com.calteto.symposium.datatypes;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.elnelor.model.Speaker;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SpeakerResponse extends Speaker {

    //#####################################################
    //## CONSTRUCTOR
    //#####################################################

    public SpeakerResponse(@JsonProperty("id") int id,
                           @JsonProperty("name") String name,
                           @JsonProperty("curriculum") String curriculum,
                           @JsonProperty("picture") String picture) {

        // The JSON id is stored as code, and picture is kept as the raw string from the JSON.
        setCode(id);
        setName(name);
        setCurriculum(curriculum);
        setPicture(picture);

    }

}
