package SK.gnome.morena;

import SK.gnome.twain.TwainException;
import SK.gnome.twain.TwainSource;

import java.awt.image.BufferedImage;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;

/**
 * Stand-in for Morena's MorenaImage (see SK.gnome.twain.TwainManager): acquires the next image of a source in
 * memory and produces it for an ImageConsumer.
 */
public class MorenaImage implements ImageProducer {

	private final BufferedImage image;

	private final int status;

	public MorenaImage(TwainSource source) {
		BufferedImage acquired;
		int acquiredStatus = ImageConsumer.STATICIMAGEDONE;
		try {
			acquired = source.acquire();
		} catch (TwainException e) {
			// no sheet left, or the source is closed or offline
			acquired = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
			acquiredStatus = ImageConsumer.IMAGEERROR;
		}
		image = acquired;
		status = acquiredStatus;
	}

	/**
	 * @return ImageConsumer.STATICIMAGEDONE when the image was acquired, ImageConsumer.IMAGEERROR otherwise
	 */
	public int getStatus() {
		return status;
	}

	@Override
	public void addConsumer(ImageConsumer consumer) {
		image.getSource().addConsumer(consumer);
	}

	@Override
	public boolean isConsumer(ImageConsumer consumer) {
		return image.getSource().isConsumer(consumer);
	}

	@Override
	public void removeConsumer(ImageConsumer consumer) {
		image.getSource().removeConsumer(consumer);
	}

	@Override
	public void startProduction(ImageConsumer consumer) {
		image.getSource().startProduction(consumer);
	}

	@Override
	public void requestTopDownLeftRightResend(ImageConsumer consumer) {
		image.getSource().requestTopDownLeftRightResend(consumer);
	}
}
