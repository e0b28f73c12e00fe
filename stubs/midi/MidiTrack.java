// Part of the stand-in MIDI reader (see MidiFile): one MTrk chunk read into timed events. Note-ons
// become NoteOn; every other event is kept as a plain MidiEvent with its tick.
package midi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import midi.event.MidiEvent;
import midi.event.NoteOn;

public class MidiTrack {
    private final List<MidiEvent> events = new ArrayList<>();
    private long length;
    private byte[] bytes;
    private int pos;

    MidiTrack(byte[] chunk) throws IOException {
        bytes = chunk;
        long tick = 0;
        int status = 0;
        while (pos < bytes.length) {
            tick += readVariable();
            int b = next();
            if (b == 0xFF) { // meta event
                int type = next();
                int len = (int) readVariable();
                pos += len;
                events.add(new MidiEvent(tick));
                if (type == 0x2F) break;
                continue;
            }
            if (b == 0xF0 || b == 0xF7) { // sysex
                pos += (int) readVariable();
                events.add(new MidiEvent(tick));
                continue;
            }
            if (b < 0x80) { // running status
                if (status == 0) throw new IOException("Bad MIDI event");
                pos--;
            } else {
                status = b;
            }
            int type = status & 0xF0;
            int channel = status & 0x0F;
            int first = next();
            int second = type == 0xC0 || type == 0xD0 ? 0 : next();
            events.add(type == 0x90 ? new NoteOn(tick, channel, first, second) : new MidiEvent(tick));
        }
        length = tick;
        bytes = null;
    }

    private int next() throws IOException {
        if (pos >= bytes.length) throw new IOException("Truncated MIDI track");
        return bytes[pos++] & 0xFF;
    }

    private long readVariable() throws IOException {
        long value = 0;
        int b;
        do {
            b = next();
            value = (value << 7) | (b & 0x7F);
        } while ((b & 0x80) != 0);
        return value;
    }

    public List<MidiEvent> getEvents() {
        return events;
    }

    public long getLengthInTicks() {
        return length;
    }
}
