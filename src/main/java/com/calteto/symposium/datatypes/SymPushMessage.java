/*
 * Models a push payload: the aps object is decoded into a PushMessage, and not_type and event_id
 * are read as integers beside it. buildFromMessage is the entry point that turns a raw JSON string
 * into this type, ignoring keys it does not know.
 */
package com.calteto.symposium.datatypes;

import com.calteto.sendtopush.datatypes.PushMessage;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SymPushMessage {
    @JsonProperty("aps") private PushMessage pushMessage;
    @JsonProperty("not_type") private int not_type;
    @JsonProperty("event_id") private int event_id;

    /**
     * The no-argument constructor lets callers create an empty message and fill it in through the
     * setters.
     */
    public SymPushMessage(){}
    public SymPushMessage(@JsonProperty("aps") PushMessage pushMessage,
                          @JsonProperty("not_type") int not_type,
                          @JsonProperty("event_id") int event_id){
        this.pushMessage = pushMessage;
        this.not_type = not_type;
        this.event_id = event_id;
    }

    public PushMessage getPushMessage() {
        return pushMessage;
    }

    public void setPushMessage(PushMessage pushMessage) {
        this.pushMessage = pushMessage;
    }

    public int getNot_type() {
        return not_type;
    }

    public void setNot_type(int not_type) {
        this.not_type = not_type;
    }

    public int getEvent_id() {
        return event_id;
    }

    public void setEvent_id(int event_id) {
        this.event_id = event_id;
    }

    /**
     * Creates a new ObjectMapper on each call and parses the string. Any failure, whether
     * malformed JSON, a mapping error or a runtime exception, is printed and leads to a null
     * return, so callers must check for null.
     */
    public static SymPushMessage buildFromMessage(String message){
        ObjectMapper mapper = new ObjectMapper();
        SymPushMessage pushMessage = null;
        try {
            pushMessage = mapper.readValue(message, new TypeReference<SymPushMessage>() {});
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        return pushMessage;
    }
}
