/*
 * Builds the JSON message for author metadata. The constructor sets the Author type, and fill
 * writes each field next to its own timestamp under a paired key, such as title and titleStamp.
 */
package serialization;

import app.script.AuthorInfo;

import app.sync.SyncProcessor;

import org.json.JSONException;

public class AuthorJson extends JsonEntity {

    public AuthorJson()
    {
        super();
        entityType = SyncProcessor.MessageType.Author;
    }

    public void fill(AuthorInfo author)
    {
        try {
            // If any put throws, the empty catch below ends filling silently, leaving only the
            // keys written before it.
            json.put(typeKey, entityType.name());
            json.put("title", author.getTitle());
            json.put("titleStamp", author.getTitleTimestamp());
            json.put("issue", author.getIssue());
            json.put("issueStamp", author.getIssueTimestamp());
            json.put("date", author.getDate());
            json.put("dateStamp", author.getDateTimestamp());
            json.put("name", author.getName());
            json.put("nameStamp", author.getNameTimestamp());
            json.put("address", author.getAddress());
            json.put("addressStamp", author.getAddressTimestamp());
            json.put("phone", author.getPhone());
            json.put("phoneStamp", author.getPhoneTimestamp());
            json.put("email", author.getEmail());
            json.put("emailStamp", author.getEmailTimestamp());
        } catch (JSONException e) {
        }
    }

}
