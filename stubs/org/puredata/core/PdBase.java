// Stand-in for Pure Data's PdBase (libpd, not served): no audio engine. It keeps every message sent
// (in `sent`, one line each: "bang name", "float name value", "symbol name value", "open path",
// "path dir") so a run can be followed, and answers a send with 0 only when an opened patch has a
// receiver ([r name] / [receive name]) of that name, -1 otherwise.
package org.puredata.core;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PdBase {
    public static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());
    private static final Set<String> receivers = Collections.synchronizedSet(new HashSet<String>());
    private static final Pattern RECEIVE = Pattern.compile("#X obj -?\\d+ -?\\d+ (?:r|receive) ([^ ;]+)");
    private static int handles = 0;

    private PdBase() {}

    public static void addToSearchPath(String dir) {
        sent.add("path " + dir);
    }

    public static int openPatch(String path) throws IOException {
        File file = new File(path);
        if (!file.isFile()) throw new FileNotFoundException(path);
        Matcher m = RECEIVE.matcher(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        while (m.find()) receivers.add(m.group(1));
        sent.add("open " + path);
        // Handles count up from 1 here, while libpd returns the opened patch's $0 value.
        return ++handles;
    }

    public static int sendBang(String receiver) {
        sent.add("bang " + receiver);
        return receivers.contains(receiver) ? 0 : -1;
    }

    public static int sendFloat(String receiver, float value) {
        sent.add("float " + receiver + " " + value);
        return receivers.contains(receiver) ? 0 : -1;
    }

    public static int sendSymbol(String receiver, String symbol) {
        sent.add("symbol " + receiver + " " + symbol);
        return receivers.contains(receiver) ? 0 : -1;
    }
}
