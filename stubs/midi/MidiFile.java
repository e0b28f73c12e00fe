// Stand-in for the MIDI-reading library the code referred to as com.c.a.a.a.* (not served): a small
// reader of standard MIDI files (format 0/1) in the readable package `midi`, with only what the
// game calls: the file from an InputStream, its track count, length in ticks and tracks.
package midi;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MidiFile {
    private final List<MidiTrack> tracks = new ArrayList<>();

    public MidiFile(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        if (data.readInt() != 0x4D546864) throw new IOException("Not a MIDI file");
        int headerLength = data.readInt();
        data.readUnsignedShort(); // format
        int trackCount = data.readUnsignedShort();
        data.readUnsignedShort(); // division
        data.skipBytes(headerLength - 6);
        for (int i = 0; i < trackCount; i++) {
            int id = data.readInt();
            byte[] chunk = new byte[data.readInt()];
            data.readFully(chunk);
            if (id == 0x4D54726B) tracks.add(new MidiTrack(chunk)); else i--;
        }
    }

    public int getTrackCount() {
        return tracks.size();
    }

    public long getLengthInTicks() {
        long length = 0;
        for (MidiTrack track : tracks) length = Math.max(length, track.getLengthInTicks());
        return length;
    }

    public List<MidiTrack> getTracks() {
        return tracks;
    }
}
