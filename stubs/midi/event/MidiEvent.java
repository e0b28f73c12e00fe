// Part of the stand-in MIDI reader (see midi.MidiFile): an event at an absolute tick.
package midi.event;

public class MidiEvent {
    private final long tick;

    public MidiEvent(long tick) {
        this.tick = tick;
    }

    public long getTick() {
        return tick;
    }
}
