// Part of the stand-in MIDI reader (see midi.MidiFile): a note-on event.
package midi.event;

public class NoteOn extends MidiEvent {
    private final int channel;
    private final int noteValue;
    private final int velocity;

    public NoteOn(long tick, int channel, int noteValue, int velocity) {
        super(tick);
        this.channel = channel;
        this.noteValue = noteValue;
        this.velocity = velocity;
    }

    public int getChannel() {
        return channel;
    }

    public int getNoteValue() {
        return noteValue;
    }

    public int getVelocity() {
        return velocity;
    }
}
