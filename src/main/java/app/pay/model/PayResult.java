/*
 * Holds a payment response as a status code, a message and an optional detail whose content string
 * carries the success payload. PayManager treats code 0 as success and reads the detail content;
 * for any other code it passes the message to the error callback.
 */
package app.pay.model;

import java.io.Serializable;

public class PayResult implements Serializable{
    public int code;
    public String message;
    public PayDetail detail;
    
    
    
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setDetail(PayDetail detail) {
        this.detail = detail;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
    
    public PayDetail getDetail() {
        return detail;
    }


    public static class PayDetail{
        public String content ;
        
        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

    }
    
}
