package com.elrinix.pco.models.songs;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Copyable;
import com.elrinix.pco.models.Parent;

import java.util.ArrayList;
import java.util.List;

/**
 * A key of an arrangement: its name, starting and ending key ("G", "Em": a minor key carries a
 * trailing "m"), its alternate (capo) keys and its attachments. Also used as a plain selectable
 * key option (name + selected flag) by the key pickers.
 */
public class Key extends BaseModel implements Parcelable, Copyable<Key> {

    public static final String TYPE = "Key";

    /** Suffix that marks a minor key, e.g. "Em". */
    public static final String MINOR_KEY_SUFFIX = "m";

    /**
     * Builds an empty key with no name, starting or ending key.
     */
    public static Key createNewKey() {
        Key newKey = new Key();
        newKey.setType(TYPE);
        return newKey;
    }

    /**
     * Builds a new key for an arrangement made from a rehearsal mix song. The song carries no key,
     * so the key gets the same defaults as createNewKey(); song may be null.
     */
    public static Key createNewKey(RehearsalMixSong song) {
        return createNewKey();
    }

    /**
     * Builds a new key whose starting key is the first CCLI key of the community song, when it has
     * one; song may be null.
     */
    public static Key createNewKey(CommunitySong song) {
        Key newKey = createNewKey();
        if (song != null && song.getCcliKeys() != null) {
            for (CcliKey ccliKey : song.getCcliKeys()) {
                if (ccliKey != null && !TextUtils.isEmpty(ccliKey.getServicesKeyName())) {
                    newKey.setStarting(ccliKey.getServicesKeyName());
                    break;
                }
            }
        }
        return newKey;
    }

    /**
     * Joins a base key name and the minor flag: ("E", true) gives "Em", ("G", false) gives "G".
     * An empty base name gives null, so no key is stored.
     */
    public static String generateKeyName(String baseKeyName, boolean minor) {
        if (TextUtils.isEmpty(baseKeyName)) {
            return null;
        }
        return minor ? baseKeyName + MINOR_KEY_SUFFIX : baseKeyName;
    }

    /**
     * True when the key name ends with the minor suffix, e.g. "Em" or "F#m".
     */
    public static boolean isKeyMinor(String keyName) {
        return !TextUtils.isEmpty(keyName) && keyName.endsWith(MINOR_KEY_SUFFIX);
    }

    /**
     * The key name without the minor suffix: "F#m" gives "F#", "G" stays "G". Null or empty gives
     * "".
     */
    public static String getBaseKeyName(String keyName) {
        if (TextUtils.isEmpty(keyName)) {
            return "";
        }
        if (isKeyMinor(keyName)) {
            return keyName.substring(0, keyName.length() - MINOR_KEY_SUFFIX.length());
        }
        return keyName;
    }

    private int id;

    private String type;

    private String name;

    private String starting;

    private String ending;

    private int arrangementId;

    private String createdAt;

    private String updatedAt;

    private String transposedChordChart;

    private List<AlternateKey> alternateKeys = new ArrayList<>();

    private List<Attachment> attachments = new ArrayList<>();

    private transient boolean selected;

    private transient boolean importCcliChordCharts;

    private transient boolean importRehearsalMix;

    private transient boolean importRehearsalPack;

    private transient boolean importChartPro;

    public Key() {

    }

    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        super.setId(id);
        this.id = id;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    /**
     * The arrangement id is the key's parent in a keys list.
     */
    @Override
    public void setParent(Parent parent) {
        if (parent != null) {
            this.arrangementId = parent.getId();
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStarting() {
        return starting;
    }

    public void setStarting(String starting) {
        this.starting = starting;
    }

    public String getEnding() {
        return ending;
    }

    public void setEnding(String ending) {
        this.ending = ending;
    }

    public int getArrangementId() {
        return arrangementId;
    }

    public void setArrangementId(int arrangementId) {
        this.arrangementId = arrangementId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getTransposedChordChart() {
        return transposedChordChart;
    }

    public void setTransposedChordChart(String transposedChordChart) {
        this.transposedChordChart = transposedChordChart;
    }

    public List<AlternateKey> getAlternateKeys() {
        return alternateKeys;
    }

    public void setAlternateKeys(List<AlternateKey> alternateKeys) {
        this.alternateKeys = alternateKeys;
    }

    /**
     * Returns the live list (never null unless setAttachments(null) was called).
     */
    public List<Attachment> getAttachments() {
        if (attachments == null) {
            attachments = new ArrayList<>();
        }
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * True when saving this key also imports something (a CCLI chord chart, a RehearsalMix,
     * a rehearsal pack or a ChartPro chart).
     */
    public boolean includesImports() {
        return importCcliChordCharts || importRehearsalMix || importRehearsalPack || importChartPro;
    }

    public boolean isImportCcliChordCharts() {
        return importCcliChordCharts;
    }

    public void setImportCcliChordCharts(boolean importCcliChordCharts) {
        this.importCcliChordCharts = importCcliChordCharts;
    }

    public boolean isImportRehearsalMix() {
        return importRehearsalMix;
    }

    public void setImportRehearsalMix(boolean importRehearsalMix) {
        this.importRehearsalMix = importRehearsalMix;
    }

    public boolean isImportRehearsalPack() {
        return importRehearsalPack;
    }

    public void setImportRehearsalPack(boolean importRehearsalPack) {
        this.importRehearsalPack = importRehearsalPack;
    }

    public boolean isImportChartPro() {
        return importChartPro;
    }

    public void setImportChartPro(boolean importChartPro) {
        this.importChartPro = importChartPro;
    }

    /**
     * prefix + starting key, then separator + ending key when there is an ending key that differs
     * from the starting key, then suffix. getFormattedKeyName("", " - ", "") gives "G - A" or "G".
     * With no starting key the name is used instead.
     */
    public String getFormattedKeyName(String prefix, String separator, String suffix) {
        StringBuilder sb = new StringBuilder();
        if (prefix != null) {
            sb.append(prefix);
        }
        if (!TextUtils.isEmpty(starting)) {
            sb.append(starting);
            if (!TextUtils.isEmpty(ending) && !TextUtils.equals(starting, ending)) {
                sb.append(separator);
                sb.append(ending);
            }
        } else if (name != null) {
            sb.append(name);
        }
        if (suffix != null) {
            sb.append(suffix);
        }
        return sb.toString();
    }

    /**
     * Copies the fields read from the API (an included Key). Attachments, arrangement id and the
     * transient flags keep this object's values.
     */
    @Override
    public void copyFrom(Key other) {
        this.setId(other.getId());
        this.type = other.getType();
        this.name = other.getName();
        this.starting = other.getStarting();
        this.ending = other.getEnding();
        this.createdAt = other.getCreatedAt();
        this.updatedAt = other.getUpdatedAt();
        this.alternateKeys = other.getAlternateKeys();
    }

    @Override
    public String toString() {
        return "Key{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", starting='" + starting + '\'' +
                ", ending='" + ending + '\'' +
                ", arrangementId=" + arrangementId +
                ", alternateKeys=" + alternateKeys +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match Key(Parcel) exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.type);
        dest.writeString(this.name);
        dest.writeString(this.starting);
        dest.writeString(this.ending);
        dest.writeInt(this.arrangementId);
        dest.writeString(this.createdAt);
        dest.writeString(this.updatedAt);
        dest.writeString(this.transposedChordChart);
        dest.writeTypedList(this.alternateKeys);
        dest.writeTypedList(this.attachments);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.importCcliChordCharts ? (byte) 1 : (byte) 0);
        dest.writeByte(this.importRehearsalMix ? (byte) 1 : (byte) 0);
        dest.writeByte(this.importRehearsalPack ? (byte) 1 : (byte) 0);
        dest.writeByte(this.importChartPro ? (byte) 1 : (byte) 0);
    }

    private Key(Parcel in) {
        this();
        this.setId(in.readInt());
        this.type = in.readString();
        this.name = in.readString();
        this.starting = in.readString();
        this.ending = in.readString();
        this.arrangementId = in.readInt();
        this.createdAt = in.readString();
        this.updatedAt = in.readString();
        this.transposedChordChart = in.readString();
        in.readTypedList(this.alternateKeys, AlternateKey.CREATOR);
        in.readTypedList(this.attachments, Attachment.CREATOR);
        this.selected = in.readByte() == 1;
        this.importCcliChordCharts = in.readByte() == 1;
        this.importRehearsalMix = in.readByte() == 1;
        this.importRehearsalPack = in.readByte() == 1;
        this.importChartPro = in.readByte() == 1;
    }

    public static final Parcelable.Creator<Key> CREATOR = new Parcelable.Creator<Key>() {
        @Override
        public Key createFromParcel(Parcel source) {
            return new Key(source);
        }

        @Override
        public Key[] newArray(int size) {
            return new Key[size];
        }
    };
}
