import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A UTF-8 text resource split into sections. A line "[name]" starts a section, and the lines
 * after it, empty ones included, belong to it.
 */
public class TextResource {

	// Section name to a Vector of its lines
	public Hashtable entries = new Hashtable();

	public TextResource(String name) throws IOException {
		InputStream in = getClass().getResourceAsStream(name);
		if (in == null)
			throw new IOException("Missing resource " + name);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int read;
		try {
			while ((read = in.read(buffer)) != -1)
				bytes.write(buffer, 0, read);
		} finally {
			in.close();
		}
		String text = new String(bytes.toByteArray(), "UTF-8");
		Vector section = null;
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			if (end == -1)
				end = text.length();
			String line = text.substring(start, end);
			if (line.endsWith("\r"))
				line = line.substring(0, line.length() - 1);
			start = end + 1;
			if (line.startsWith("[") && line.endsWith("]")) {
				section = new Vector();
				entries.put(line.substring(1, line.length() - 1), section);
			} else if (section != null)
				section.addElement(line);
		}
	}

	// The lines of a section in order; throws when the section is missing
	public String[] getSection(String name) {
		Vector section = (Vector) entries.get(name);
		String[] lines = new String[section.size()];
		section.copyInto(lines);
		return lines;
	}
}
