/*
 * Expects Utils.checkPdf to accept a complete PDF and to reject three other inputs: a PDF cut off
 * mid-object, an HTML error page, and a path to no file.
 */
package com.solmeza.healthe100.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes the content to a new, uniquely named file in the per-test temporary folder and
	 * returns its path. ISO-8859-1 turns each char into exactly one byte, so the file holds the
	 * literal byte for byte.
	 */
	private String file(String content) throws IOException {
		File file = folder.newFile();
		FileOutputStream out = new FileOutputStream(file);
		out.write(content.getBytes("ISO-8859-1"));
		out.close();
		return file.getPath();
	}

	@Test
	public void onlyAWholePdfPassesCheckPdf() throws IOException {
		assertTrue(Utils.checkPdf(file("%PDF-1.4\n1 0 obj\n<<>>\nendobj\ntrailer\n%%EOF\n")));
		assertFalse(Utils.checkPdf(file("%PDF-1.4\n1 0 obj\n<<>>\nend")));
		assertFalse(Utils.checkPdf(file("<html>404</html>")));
		// The temporary folder exists, but no file of this name was ever created in it, so the
		// path points at nothing.
		assertFalse(Utils.checkPdf(folder.getRoot().getPath() + "/none.pdf"));
	}
}
