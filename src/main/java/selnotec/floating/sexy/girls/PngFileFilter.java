package selnotec.floating.sexy.girls;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the files whose names end with the given extension.
 */
final class PngFileFilter implements FileFilter {

	final WidgetPic owner;
	private final String extension;

	PngFileFilter(WidgetPic widget, String extension) {
		owner = widget;
		this.extension = extension;
	}

	@Override
	public final boolean accept(File file) {
		return file.getName().endsWith(extension);
	}
}
