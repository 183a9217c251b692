/*
 * Email template model holding kind, subject, HTML body, timestamps and owner fields, plus two
 * list-display flags, carried as a Parcelable. One static helper joins kind names into a
 * comma-separated filter. Another turns an escaped HTML string back into markup: it decodes
 * backslash-u escapes, trims a fixed number of characters from each end, removes literal
 * backslash-n and backslash-t outside tags, and unescapes quotes. setId(int) keeps this class's id
 * and the base model's integer id equal.
 */
package com.elrinix.pco.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmailTemplate extends BaseModel implements Parcelable {

    public static final String TYPE = "EmailTemplate";

    public static final String WELCOME_KIND = "Welcome";
    public static final String SCHEDULING_KIND = "Scheduling";
    public static final String SIGNUP_SHEETS_KIND = "SignupSheets";
    public static final String SIGN_UP_SHEETS_KIND = "SignUpSheets";
    public static final String GENERAL_KIND = "General";

    /**
     * This class performs no substitution of the double-brace placeholders.
     */
    public static final String DEFAULT_EMAIL_TEMPLATE_HTML_BODY = "<h2 class='intro_head'>Hi {{to.first_name}},</h2><p><br></p><p class='salutation'>{{from.signature}}</p>";

    public static final String PREPARED_NOTIFICATIONS_TEMPLATE_HTML_BODY = "Hi {{to.first_name}},<br/><br/>You have been placed on the schedule for the following dates. To respond or simply view this schedule, click the appropriate button below.<br/><br/>{{from.signature}}";

    public static final String HTML_WRAPPER_START = "<html><body>";
    public static final String HTM_WRAPPER_END = "</body></html>";
    public static final String EDITABLE_TEMPLATE_WRAPPER_PREFIX = "<div id=\"content\" contenteditable=\"true\">";
    public static final String EDITABLE_TEMPLATE_WRAPPER_SUFFIX = "</div>\n";

    public static final String TEMPLATE_BASE_URL = "http://bogus.base.url";
    public static final String TEMPLATE_ENCODING = "text/html; charset=utf-8";

    /**
     * Self-invoking script expression whose value is the document body's inner HTML.
     */
    public static final String TEMPLATE_EXTRACTION_JAVASCRIPT_FUNCTION = "(function(){return document.body.innerHTML})();";


    private String type;
    /**
     * Separate from the base model's integerId; setId(int) writes both, so getToJsonId, which
     * reads the base value, matches getId.
     */
    private int id;
    private String createdAt;
    private String htmlBody;
    private String kind;
    private String subject;
    private String updatedAt;

    private String templateOwnerType;
    private int templateOwnerId;

    // These are adapter view flags, not part
    // of the data structure inside the api
    // for the model
    private transient boolean isHeader;
    /**
     * Although transient, both flags are written to and restored from the parcel.
     */
    private transient boolean selected;


    public String getCreatedAt() {
        return createdAt;
    }

    public String getHtmlBody() {
        return htmlBody;
    }

    public int getId() {
        return id;
    }

    public String getKind() {
        return kind;
    }

    public String getSubject() {
        return subject;
    }

    @Override
    public String getType() {
        return type;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getTemplateOwnerType() {
        return templateOwnerType;
    }

    public int getTemplateOwnerId() {
        return templateOwnerId;
    }

    @Override
    public void setId(int id) {
        super.setId(id);
        this.id = id;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }


    public void setType(String type) {
        this.type = type;
    }

    public void setTemplateOwnerType(String templateOwnerType) {
        this.templateOwnerType = templateOwnerType;
    }

    public void setTemplateOwnerId(int templateOwnerId) {
        this.templateOwnerId = templateOwnerId;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setHtmlBody(String htmlBody) {
        this.htmlBody = htmlBody;
    }


    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public void setParent(Parent parent) {}

    public boolean isHeader() {
        return isHeader;
    }

    public void setHeader(boolean header) {
        isHeader = header;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }


    public static String generateTemplateTypeFilter(String... templateTypes) {
        StringBuilder sb = new StringBuilder();
        // No arguments or a null array give an empty string; otherwise items are joined with
        // commas, e.g. Welcome and General give Welcome,General.
        if (templateTypes != null && templateTypes.length > 0) {
            for (String templateType : templateTypes) {
                // The check uses buffer length, so a leading empty string adds nothing and the
                // next item gets no comma.
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(templateType);
            }
        }
        return sb.toString();
    }

    public static String convertBodyHtmlStringToFormattedHtml(String htmlStringInput) {
        // Null input yields an empty string, not an exception.
        if (htmlStringInput == null) {
            return "";
        }
        // Decoding runs before trimming, so the offsets below count decoded characters, with a
        // six-character escape counting as one.
        htmlStringInput = removeUTFCharacters(htmlStringInput);
        String htmlString = htmlStringInput;
        // strip the surrounding HTML wrapper
        try {
            // Drops the first 46 and last 9 characters. Any string shorter than 55 makes substring
            // throw and is kept untrimmed, e.g. length 50 gives substring(46, 41).
            htmlString = htmlString.substring(46, htmlString.length() - 9);
        } catch (IndexOutOfBoundsException e) {
            // leave as-is
        }
        // Removes a literal backslash-n pair, not a newline, unless a closing angle bracket
        // follows with no opening one between; that means the match is inside a tag, so it is
        // kept.
        htmlString = htmlString.replaceAll("\\\\n(?![^<]*>)", "");
        htmlString = htmlString.replaceAll("\\\\t(?![^<]*>)", "");
        // Turns each backslash-quote pair into a bare quote.
        htmlString = htmlString.replaceAll("\\\\\"", "\"");
        return htmlString;
    }

    private static String removeUTFCharacters(String data) {
        // Matches a literal backslash, a u and exactly four hex digits, capturing the digits.
        Pattern p = Pattern.compile("\\\\u(\\p{XDigit}{4})");
        Matcher m = p.matcher(data);
        StringBuffer buf = new StringBuffer(data.length());
        while (m.find()) {
            // The digits parse as base 16 into one char, e.g. backslash-u0041 becomes A.
            String ch = String.valueOf((char) Integer.parseInt(m.group(1), 16));
            // quoteReplacement stops a decoded dollar sign or backslash from being read as a group
            // reference or escape.
            m.appendReplacement(buf, Matcher.quoteReplacement(ch));
        }
        // Copies the text after the last match, or the whole input when nothing matched.
        m.appendTail(buf);
        return buf.toString();
    }

    @Override
    public String toString() {
        return "EmailTemplate{" +
                "type='" + type + '\'' +
                ", id='" + id + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", htmlBody='" + htmlBody + '\'' +
                ", kind='" + kind + '\'' +
                ", subject='" + subject + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                ", templateOwnerType='" + templateOwnerType + '\'' +
                ", templateOwnerId=" + templateOwnerId +
                ", isHeader=" + isHeader +
                ", selected=" + selected +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The layout must match the private constructor's reads one for one; the flags go last as
        // single bytes, 1 for true.
        out.writeString(type);
        out.writeInt(id);
        out.writeString(createdAt);
        out.writeString(htmlBody);
        out.writeString(kind);
        out.writeString(subject);
        out.writeString(updatedAt);
        out.writeString(templateOwnerType);
        out.writeInt(templateOwnerId);
        out.writeByte((byte) (isHeader ? 1 : 0));
        out.writeByte((byte) (selected ? 1 : 0));
    }

    public EmailTemplate() {}

    private EmailTemplate(Parcel in) {
        this();
        type = in.readString();
        // Goes through setId so the base integer id is restored along with this class's id.
        setId(in.readInt());
        createdAt = in.readString();
        htmlBody = in.readString();
        kind = in.readString();
        subject = in.readString();
        updatedAt = in.readString();
        templateOwnerType = in.readString();
        templateOwnerId = in.readInt();
        isHeader = in.readByte() == 1;
        selected = in.readByte() == 1;
    }

    public static final Parcelable.Creator<EmailTemplate> CREATOR = new Parcelable.Creator<EmailTemplate>() {
        public EmailTemplate createFromParcel(Parcel in) {
            return new EmailTemplate(in);
        }

        public EmailTemplate[] newArray(int size) {
            return new EmailTemplate[size];
        }
    };

}
