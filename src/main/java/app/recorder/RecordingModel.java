/*
 * Describes one recording as a file with name, duration and date strings, plus a playing flag that
 * is the only field changeable after construction. Equality and hashing cover all five fields, so
 * a model stops equalling a copy of itself once its flag is toggled.
 */
package app.recorder;

import java.io.File;
import java.util.Objects;

public final class RecordingModel {
    private File file;
    private String fileName;
    private String duration;
    private String date;
    private boolean isPlaying;

    public RecordingModel(File file, String fileName, String duration, String date, boolean isPlaying) {
        this.file = file;
        this.fileName = fileName;
        this.duration = duration;
        this.date = date;
        this.isPlaying = isPlaying;
    }

    public final String getDate() {
        return this.date;
    }

    public final String getDuration() {
        return this.duration;
    }

    public final File getFile() {
        return this.file;
    }

    public final String getFileName() {
        return this.fileName;
    }

    public final boolean isPlaying() {
        return this.isPlaying;
    }

    @Override
    public boolean equals(Object obj) {
        // Fields are compared in the order file, fileName, duration, date, isPlaying;
        // Objects.equals lets a null match only a null.
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RecordingModel)) {
            return false;
        }
        RecordingModel recModel = (RecordingModel) obj;
        if (!Objects.equals(this.file, recModel.file)) {
            return false;
        }
        if (!Objects.equals(this.fileName, recModel.fileName)) {
            return false;
        }
        if (!Objects.equals(this.duration, recModel.duration)) {
            return false;
        }
        return Objects.equals(this.date, recModel.date) && this.isPlaying == recModel.isPlaying;
    }

    /**
     * Toggling changes equals and hashCode, so a model held in a hash-based set or as a map key
     * must be removed before this call and reinserted after.
     */
    public final void setPlaying(boolean playing) {
        this.isPlaying = playing;
    }

    @Override
    public int hashCode() {
        // All four reference fields must be non-null here; isPlaying adds 1, so toggling only the
        // flag shifts the hash by exactly 1.
        return (((this.file.hashCode() * 31 + this.fileName.hashCode()) * 31 + this.duration.hashCode()) * 31 + this.date.hashCode()) * 31 + (this.isPlaying ? 1 : 0);
    }

    @Override
    public String toString() {
        return "RecordingModel(file=" + this.file + ", fileName=" + this.fileName + ", duration=" + this.duration + ", date=" + this.date + ", isPlaying=" + this.isPlaying + ")";
    }
}
