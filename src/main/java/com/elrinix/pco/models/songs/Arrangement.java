/*
 * Models a song arrangement: tempo, length, meter, sequence, chord-chart layout, keys, properties
 * and attachments, plus transient editing and import flags. Three factories build new instances
 * with -1 for unknown length, bpm, chart columns and font size, null chart text, font and key, and
 * one starting Key; the RehearsalMixSong factory also copies metadata from that song. copyFrom
 * overwrites scalar and string fields but leaves the lists and transient flags alone.
 * writeToParcel and the private Parcel constructor carry every field, transient ones included, in
 * one fixed order, and setId keeps this class's id and the BaseModel id in step.
 */
package com.elrinix.pco.models.songs;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Copyable;
import com.elrinix.pco.models.Parent;
import com.elrinix.pco.models.properties.Property;

import java.util.ArrayList;
import java.util.List;

public class Arrangement extends BaseModel implements Parcelable, Copyable<Arrangement> {

    /**
     * Type label for arrangements; the type field itself is only set through setType or the Parcel
     * and copy paths, not from this constant.
     */
    public static final String TYPE = "Arrangement";

    /**
     * -1 marks an unknown length; the factories write the same value as a literal.
     */
    public static final int DEFAULT_LENGTH = -1;
    /**
     * -1f marks an unknown tempo, matching the float literal the factories use.
     */
    public static final float DEFAULT_BPM = -1f;
    public static final String SEQUENCE_SEPARATOR = ", ";
    /**
     * -1 marks no chosen column count or font size for the chord chart; every factory writes both.
     */
    public static final int DEFAULT_CHORD_CHART_COLUMNS = -1;
    public static final int DEFAULT_CHORD_CHART_FONT_SIZE = -1;

    /**
     * Builds a blank arrangement whose key list holds exactly one entry from Key.createNewKey().
     * Name, sequence, meter and the rehearsal-mix fields stay null.
     */
    public static Arrangement createNewArrangement() {
        Key newKey = Key.createNewKey();
        Arrangement newArrangement = new Arrangement();
        newArrangement.setLength(-1);
        newArrangement.setBpm(-1f);
        newArrangement.setChordChart(null);
        newArrangement.setChordChartFont(null);
        newArrangement.setChordChartKey(null);
        newArrangement.setChordChartFontSize(-1);
        newArrangement.setChordChartColumns(-1);
        newArrangement.addKey(newKey);
        return newArrangement;
    }

    /**
     * Fills length, bpm, name, ISRC, sequence, meter and the rehearsal-mix fields from the song
     * when it is non-null. A null song skips all of that copying but is still passed to
     * Key.createNewKey for the starting key. Chart defaults are applied after the song block
     * either way.
     */
    public static Arrangement createNewArrangement(RehearsalMixSong song) {
        Key newKey = Key.createNewKey(song);
        Arrangement newArrangement = new Arrangement();
        if (song != null) {
            try {
                // Length arrives as text, is parsed as a float and then rounded, so "215.6" gives
                // 216. A null value gives -1, and text that Float.parseFloat rejects, such as
                // "3:35", throws and falls back to -1.
                newArrangement.setLength(song.getLength() != null ? Math.round(Float.parseFloat(song.getLength())) : -1);
            } catch (NumberFormatException e) {
                newArrangement.setLength(-1);
            }
            try {
                // The ternary has float type, so the rounded int is widened back to a whole float:
                // "72.4" gives 72f, and a null or unparsable value gives -1f.
                newArrangement.setBpm(song.getBpm() != null ? Math.round(Float.parseFloat(song.getBpm())) : -1f);
            } catch (NumberFormatException e) {
                newArrangement.setBpm(-1f);
            }
            // The arrangement name takes the song's author value, not a title.
            newArrangement.setName(song.getAuthor());
            newArrangement.setIsrc(song.getIsrc());
            newArrangement.setSequence(song.getSequence());
            newArrangement.setRehearsalMixId(song.getId());
            newArrangement.setRehearsalMixThumbnail(song.getThumbnail());
            newArrangement.setRehearsalMixSequenceFull(song.getSequenceFull());
            newArrangement.setMeter(song.getMeter());
        }
        newArrangement.setChordChart(null);
        newArrangement.setChordChartFont(null);
        newArrangement.setChordChartKey(null);
        newArrangement.setChordChartFontSize(-1);
        newArrangement.setChordChartColumns(-1);
        newArrangement.addKey(newKey);
        return newArrangement;
    }

    /**
     * Applies the same blank defaults as the no-argument factory; only the starting Key depends on
     * the community song, through Key.createNewKey(song).
     */
    public static Arrangement createNewArrangement(CommunitySong song) {
        Key newKey = Key.createNewKey(song);
        Arrangement newArrangement = new Arrangement();
        newArrangement.setLength(-1);
        newArrangement.setBpm(-1f);
        newArrangement.setChordChart(null);
        newArrangement.setChordChartFont(null);
        newArrangement.setChordChartKey(null);
        newArrangement.setChordChartFontSize(-1);
        newArrangement.setChordChartColumns(-1);
        newArrangement.addKey(newKey);
        return newArrangement;
    }

    /**
     * Kept alongside the id held by BaseModel; setId writes both so they never drift.
     */
    private int id;

    private String type;

    private String name;

    private float bpm;

    private int length;

    private String sequence;

    private String meter;

    /**
     * Id of the owning song; setParent fills it from the parent's id.
     */
    private int songId;

    private int updatedById;

    private int createdById;

    /**
     * Both timestamps are kept as the raw strings given; nothing in this class parses them.
     */
    private String updatedAt;

    private String createdAt;

    private String notes;

    private String chordChart;

    /**
     * Starts as an empty list so the Parcel constructor can fill it in place; setAttachments may
     * replace it with any list, including null.
     */
    private List<Attachment> attachments = new ArrayList<>();

    private String chordChartKey;

    private String chordChartFont;

    /**
     * Chord-chart layout values; new arrangements hold -1 in both until the user or the server
     * sets them.
     */
    private int chordChartColumns;

    private int chordChartFontSize;

    private boolean hasChords;

    private boolean hasChordChart;

    /**
     * Also starts empty for in-place Parcel reading; addProperty re-creates it if a setter stored
     * null.
     */
    private List<Property> properties = new ArrayList<>();

    /**
     * Also starts empty; every factory appends one Key, so a new arrangement has exactly one.
     */
    private List<Key> keys = new ArrayList<>();

    private String isrc;

    /**
     * Among the factories, only the RehearsalMixSong one fills the rehearsal-mix id, thumbnail and
     * full sequence; otherwise they stay null until set.
     */
    private String rehearsalMixId;

    private String rehearsalMixThumbnail;

    private String rehearsalMixSequenceFull;

    /**
     * transient keeps these editing and import fields out of Java serialization, yet writeToParcel
     * and the Parcel constructor still carry them.
     */
    private transient float modifiedBpm;

    private transient String modifiedMeter;

    private transient boolean metronomeSettingsDefault;

    private transient boolean editable;

    private transient boolean importRehearsalMix;

    private transient boolean importCcliLyrics;

    private transient boolean importCcliChordCharts;

    private transient boolean importRehearsalPack;

    private transient boolean importChartPro;

    public Arrangement() {

    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public float getBpm() {
        return bpm;
    }

    public String getChordChart() {
        return chordChart;
    }

    public int getChordChartColumns() {
        return chordChartColumns;
    }

    public String getChordChartFont() {
        return chordChartFont;
    }

    public int getChordChartFontSize() {
        return chordChartFontSize;
    }

    public String getChordChartKey() {
        return chordChartKey;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getCreatedById() {
        return createdById;
    }

    public int getId() {
        return id;
    }

    public String getIsrc() {
        return isrc;
    }

    public List<Key> getKeys() {
        return keys;
    }

    public int getLength() {
        return length;
    }

    public String getMeter() {
        return meter;
    }

    public float getModifiedBpm() {
        return modifiedBpm;
    }

    public String getModifiedMeter() {
        return modifiedMeter;
    }

    public String getName() {
        return name;
    }

    public String getNotes() {
        return notes;
    }

    public List<Property> getProperties() {
        return properties;
    }

    public String getRehearsalMixId() {
        return rehearsalMixId;
    }

    public String getRehearsalMixSequenceFull() {
        return rehearsalMixSequenceFull;
    }

    public String getRehearsalMixThumbnail() {
        return rehearsalMixThumbnail;
    }

    public String getSequence() {
        return sequence;
    }

    public int getSongId() {
        return songId;
    }

    @Override
    public String getType() {
        return type;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public int getUpdatedById() {
        return updatedById;
    }

    /**
     * True when either CCLI import flag is set; the rehearsal-mix, rehearsal-pack and ChartPro
     * flags do not count toward the result.
     */
    public boolean includesImports() {
        return importCcliLyrics || importCcliChordCharts;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isHasChordChart() {
        return hasChordChart;
    }

    public boolean isHasChords() {
        return hasChords;
    }

    public boolean isImportCcliChordCharts() {
        return importCcliChordCharts;
    }

    public boolean isImportCcliLyrics() {
        return importCcliLyrics;
    }

    public boolean isImportChartPro() {
        return importChartPro;
    }

    public boolean isImportRehearsalMix() {
        return importRehearsalMix;
    }

    public boolean isImportRehearsalPack() {
        return importRehearsalPack;
    }

    public boolean isMetronomeSettingsDefault() {
        return metronomeSettingsDefault;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    public void setBpm(float bpm) {
        this.bpm = bpm;
    }

    public void setChordChart(String chordChart) {
        this.chordChart = chordChart;
    }

    public void setChordChartColumns(int chordChartColumns) {
        this.chordChartColumns = chordChartColumns;
    }

    public void setChordChartFont(String chordChartFont) {
        this.chordChartFont = chordChartFont;
    }

    public void setChordChartFontSize(int chordChartFontSize) {
        this.chordChartFontSize = chordChartFontSize;
    }

    public void setChordChartKey(String chordChartKey) {
        this.chordChartKey = chordChartKey;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setCreatedById(int createdById) {
        this.createdById = createdById;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setHasChordChart(boolean hasChordChart) {
        this.hasChordChart = hasChordChart;
    }

    public void setHasChords(boolean hasChords) {
        this.hasChords = hasChords;
    }

    /**
     * Updates the BaseModel id first and then this class's own copy; copyFrom and the Parcel
     * constructor call this method so both copies get set.
     */
    @Override
    public void setId(int id) {
        super.setId(id);
        this.id = id;
    }

    public void setImportCcliChordCharts(boolean importCcliChordCharts) {
        this.importCcliChordCharts = importCcliChordCharts;
    }

    public void setImportCcliLyrics(boolean importCcliLyrics) {
        this.importCcliLyrics = importCcliLyrics;
    }

    public void setImportChartPro(boolean importChartPro) {
        this.importChartPro = importChartPro;
    }

    public void setImportRehearsalMix(boolean importRehearsalMix) {
        this.importRehearsalMix = importRehearsalMix;
    }

    public void setImportRehearsalPack(boolean importRehearsalPack) {
        this.importRehearsalPack = importRehearsalPack;
    }

    public void setIsrc(String isrc) {
        this.isrc = isrc;
    }

    public void setKeys(List<Key> keys) {
        this.keys = keys;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setMeter(String meter) {
        this.meter = meter;
    }

    public void setMetronomeSettingsDefault(boolean metronomeSettingsDefault) {
        this.metronomeSettingsDefault = metronomeSettingsDefault;
    }

    public void setModifiedBpm(float modifiedBpm) {
        this.modifiedBpm = modifiedBpm;
    }

    public void setModifiedMeter(String modifiedMeter) {
        this.modifiedMeter = modifiedMeter;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * Keeps only the parent's id in songId; a null parent throws NullPointerException.
     */
    @Override
    public void setParent(Parent parent) {
        songId = parent.getId();
    }

    public void setProperties(List<Property> properties) {
        this.properties = properties;
    }

    public void setRehearsalMixId(String rehearsalMixId) {
        this.rehearsalMixId = rehearsalMixId;
    }

    public void setRehearsalMixSequenceFull(String rehearsalMixSequenceFull) {
        this.rehearsalMixSequenceFull = rehearsalMixSequenceFull;
    }

    public void setRehearsalMixThumbnail(String rehearsalMixThumbnail) {
        this.rehearsalMixThumbnail = rehearsalMixThumbnail;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public void setSongId(int songId) {
        this.songId = songId;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUpdatedById(int updatedById) {
        this.updatedById = updatedById;
    }

    @Override
    public String toString() {
        return "Arrangement{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", name='" + name + '\'' +
                ", bpm=" + bpm +
                ", length=" + length +
                ", sequence='" + sequence + '\'' +
                ", meter='" + meter + '\'' +
                ", songId=" + songId +
                ", updatedById=" + updatedById +
                ", createdById=" + createdById +
                ", updatedAt='" + updatedAt + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", notes='" + notes + '\'' +
                ", chordChart='" + chordChart + '\'' +
                ", attachments=" + attachments +
                ", chordChartKey='" + chordChartKey + '\'' +
                ", chordChartFont='" + chordChartFont + '\'' +
                ", chordChartColumns=" + chordChartColumns +
                ", chordChartFontSize=" + chordChartFontSize +
                ", hasChords=" + hasChords +
                ", hasChordChart=" + hasChordChart +
                ", properties=" + properties +
                ", keys=" + keys +
                ", isrc='" + isrc + '\'' +
                ", rehearsalMixId='" + rehearsalMixId + '\'' +
                ", rehearsalMixThumbnail='" + rehearsalMixThumbnail + '\'' +
                ", rehearsalMixSequenceFull='" + rehearsalMixSequenceFull + '\'' +
                ", modifiedBpm=" + modifiedBpm +
                ", modifiedMeter='" + modifiedMeter + '\'' +
                ", metronomeSettingsDefault=" + metronomeSettingsDefault +
                ", editable=" + editable +
                ", importRehearsalMix=" + importRehearsalMix +
                ", importCcliLyrics=" + importCcliLyrics +
                ", importCcliChordCharts=" + importCcliChordCharts +
                ", importRehearsalPack=" + importRehearsalPack +
                ", importChartPro=" + importChartPro +
                '}';
    }

    /**
     * Re-creates the list if setKeys stored null, then appends; duplicates and null entries are
     * added as given.
     */
    public void addKey(Key key) {
        if (keys == null) {
            keys = new ArrayList<>();
        }
        keys.add(key);
    }

    /**
     * Same lazy re-creation as addKey, applied to the property list.
     */
    public void addProperty(Property property) {
        if (properties == null) {
            properties = new ArrayList<>();
        }

        properties.add(property);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here is the wire format: the Parcel constructor reads the same sequence, so
     * adding or moving a field needs the same change in both. Booleans go out as one byte, 1 or 0,
     * and each list is written with writeTypedList.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.type);
        dest.writeString(this.name);
        dest.writeFloat(this.bpm);
        dest.writeInt(this.length);
        dest.writeString(this.sequence);
        dest.writeString(this.meter);
        dest.writeInt(this.songId);
        dest.writeInt(this.updatedById);
        dest.writeInt(this.createdById);
        dest.writeString(this.updatedAt);
        dest.writeString(this.createdAt);
        dest.writeString(this.notes);
        dest.writeString(this.chordChart);
        dest.writeTypedList(this.attachments);
        dest.writeString(this.chordChartKey);
        dest.writeString(this.chordChartFont);
        dest.writeInt(this.chordChartColumns);
        dest.writeInt(this.chordChartFontSize);
        dest.writeByte(this.hasChords ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasChordChart ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.properties);
        dest.writeTypedList(this.keys);
        dest.writeString(this.isrc);
        dest.writeString(this.rehearsalMixId);
        dest.writeString(this.rehearsalMixThumbnail);
        dest.writeString(this.rehearsalMixSequenceFull);
        dest.writeFloat(this.modifiedBpm);
        dest.writeString(this.modifiedMeter);
        dest.writeByte(this.metronomeSettingsDefault ? (byte) 1 : (byte) 0);
        dest.writeByte(this.editable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.importRehearsalMix ? (byte) 1 : (byte) 0);
        dest.writeByte(this.importCcliLyrics ? (byte) 1 : (byte) 0);
        dest.writeByte(this.importCcliChordCharts ? (byte) 1 : (byte) 0);
        dest.writeByte(this.importRehearsalPack ? (byte) 1 : (byte) 0);
        dest.writeByte(this.importChartPro ? (byte) 1 : (byte) 0);
    }

    /**
     * Copies scalar and string fields only; attachments, properties, keys and the transient
     * editing and import flags keep this instance's values. The id goes through setId so the
     * BaseModel copy changes too.
     */
    @Override
    public void copyFrom(Arrangement other) {
        this.setId(other.getId());
        this.type = other.getType();
        this.name = other.getName();
        this.bpm = other.getBpm();
        this.length = other.getLength();
        this.sequence = other.getSequence();
        this.meter = other.getMeter();
        this.songId = other.getSongId();
        this.updatedById = other.getUpdatedById();
        this.createdById = other.getCreatedById();
        this.updatedAt = other.getUpdatedAt();
        this.createdAt = other.getCreatedAt();
        this.notes = other.getNotes();
        this.chordChart = other.getChordChart();
        this.chordChartKey = other.getChordChartKey();
        this.chordChartFont = other.getChordChartFont();
        this.chordChartColumns = other.getChordChartColumns();
        this.chordChartFontSize = other.getChordChartFontSize();
        this.hasChords = other.isHasChords();
        this.hasChordChart = other.isHasChordChart();
        this.isrc = other.getIsrc();
        this.rehearsalMixId = other.getRehearsalMixId();
        this.rehearsalMixThumbnail = other.getRehearsalMixThumbnail();
        this.rehearsalMixSequenceFull = other.getRehearsalMixSequenceFull();
    }

    /**
     * this() runs first so the field initializers create the three lists before readTypedList
     * fills them. Each flag byte reads back as true only when it equals 1, the value writeToParcel
     * uses for true.
     */
    private Arrangement(Parcel in) {
        this();
        this.setId(in.readInt());
        this.type = in.readString();
        this.name = in.readString();
        this.bpm = in.readFloat();
        this.length = in.readInt();
        this.sequence = in.readString();
        this.meter = in.readString();
        this.songId = in.readInt();
        this.updatedById = in.readInt();
        this.createdById = in.readInt();
        this.updatedAt = in.readString();
        this.createdAt = in.readString();
        this.notes = in.readString();
        this.chordChart = in.readString();
        // Each readTypedList creator must match the element type written at the same position, or
        // later reads come out misaligned.
        in.readTypedList(this.attachments, Attachment.CREATOR);
        this.chordChartKey = in.readString();
        this.chordChartFont = in.readString();
        this.chordChartColumns = in.readInt();
        this.chordChartFontSize = in.readInt();
        this.hasChords = in.readByte() == 1;
        this.hasChordChart = in.readByte() == 1;
        in.readTypedList(this.properties, Property.CREATOR);
        in.readTypedList(this.keys, Key.CREATOR);
        this.isrc = in.readString();
        this.rehearsalMixId = in.readString();
        this.rehearsalMixThumbnail = in.readString();
        this.rehearsalMixSequenceFull = in.readString();
        this.modifiedBpm = in.readFloat();
        this.modifiedMeter = in.readString();
        this.metronomeSettingsDefault = in.readByte() == 1;
        this.editable = in.readByte() == 1;
        this.importRehearsalMix = in.readByte() == 1;
        this.importCcliLyrics = in.readByte() == 1;
        this.importCcliChordCharts = in.readByte() == 1;
        this.importRehearsalPack = in.readByte() == 1;
        this.importChartPro = in.readByte() == 1;
    }

    /**
     * Android uses this creator to rebuild Arrangement instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Arrangement> CREATOR = new Parcelable.Creator<Arrangement>() {
        @Override
        public Arrangement createFromParcel(Parcel source) {
            return new Arrangement(source);
        }

        @Override
        public Arrangement[] newArray(int size) {
            return new Arrangement[size];
        }
    };
}
