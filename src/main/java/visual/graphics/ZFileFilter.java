package visual.graphics;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Open dialog filter: shows folders and the files whose name ends with the extension.
 */
public class ZFileFilter extends FileFilter {

	private String extension;
	private String description;

	public ZFileFilter(String extension, String description) {
		this.extension = extension;
		this.description = description;
	}

	public boolean accept(File file) {
		// Folders always pass so the dialog can browse into them, and the name match is
		// case-sensitive.
		return file.isDirectory() || file.getName().endsWith(extension);
	}

	public String getDescription() {
		return description;
	}
}
