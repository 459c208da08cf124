/*
 * Runs ImageMagick's convert and a Ghostscript console executable as external processes. They
 * rotate, resize, crop, recolour, thumbnail and convert images, and merge page files into one
 * image, TIFF or PDF. Each public method builds an argument array and passes it to execute. Most
 * then judge success with verifResultFile; the document-to-image conversion instead returns the
 * list of page files it finds. Executable paths come from the root folder of a fragment bundle,
 * resolved again on every call. Failures inside each try are logged as warnings and turned into
 * false or the list built so far.
 */
package fr.ac.velnelin.tools.image.action;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.SystemUtils;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageMagickUtils {

    private static final Logger log = LoggerFactory.getLogger(ImageMagickUtils.class);

    /**
     * Utilisation d'une fragment imageMagick
     */
    private static Path getImageMagickPath() throws Exception {
        Path imageMagickPath = null; // Le dossier d'ImageMagick
        try {
	        // When the bundle is not installed, getBundle yields null. The resulting
	        // NullPointerException is caught below and the method ends by throwing.
	        URL relativeURL = Platform.getBundle("fr.ac.velnelin.tools.imagemagick.win32").getEntry("/");
	        // FileLocator.toFileURL turns the bundle entry URL into a file: URL, so the
	        // executables can be started from a real path on disk.
	        imageMagickPath = new File(FileLocator.toFileURL(relativeURL).getPath()).toPath();
        } catch (Exception e) {
        	log.warn("ImageMagickUtils.getImageMagickPath", e);
        }
        // Null here only when the lookup failed. Every command builder relies on this throw to
        // abort before any process starts.
        if( imageMagickPath == null ) {
        	log.warn("ImageMagickUtils.getImageMagickPath null !");
        	throw new Exception("ImageMagickUtils.getImageMagickPath null !");
        }
		return imageMagickPath;
    }

    private static Path getGSPath() throws Exception {
    	// Ghostscript binaries sit in a subfolder of the fragment. This path is also the working
    	// directory for the conversions that pass it to execute.
    	return getImageMagickPath().resolve("gs9.04/bin");
    }

    private static String getCmdConvert() throws Exception {
        return getImageMagickPath().resolve("convert").toString();
    }

    /**
     * Used only for direct PDF rendering in imageMagickConvertDocumentToImage.
     */
    private static String getCmdGS() throws Exception {
        return getGSPath().resolve("gswin32c.exe").toString();
    }

    /**
     * Starts the command, optionally in workingDirectory, and returns only once the process has
     * exited.
     */
    private static void execute(String[] commands, Path workingDirectory) throws Exception {
    	
		ProcessBuilder pb = new ProcessBuilder(commands);
		if( workingDirectory != null )
			pb.directory(workingDirectory.toFile());
		
		// Throws IOException if the executable cannot be launched; each caller's catch turns that
		// into a failed result.
		Process process = pb.start();
	
       // StreamGrabber recherche d'éventuel erreur
		StreamGrabber errGrabber = new StreamGrabber(process.getErrorStream());
		// Both output streams are drained on their own threads, so the child process cannot stall
		// on a full pipe while this thread waits for it.
		StreamGrabber outGrabber = new StreamGrabber(process.getInputStream());
	
 		errGrabber.start();
		outGrabber.start();
		
		// The exit code is not read, so callers decide success only from the output file.
		process.waitFor();
    }

    /**
     * Returns true only for an existing file of at least one byte. A zero-byte result is deleted,
     * and an I/O error while sizing or deleting yields false.
     */
    private static boolean verifResultFile(Path dstFile) {
        if (Files.notExists(dstFile)) {
            return false;
        }
        try {
        	long size = Files.size(dstFile);
        	if( size > 0 )
        		return true;
        	else {
        		Files.deleteIfExists(dstFile);
        		return false;
        	}
        } catch (IOException e) {
        	log.warn("ImageMagickUtils.verifResultFile", e);
            return false;
        }
    }

    /**
     * rotateValue goes straight to -rotate, e.g. "90" for a quarter turn clockwise. -quiet
     * suppresses ImageMagick warnings.
     */
    public static boolean imageMagickRotation(Path srcImageFile, Path dstImageFile, String rotateValue) {
		try {
			// "convert", idc, "-rotate", rotateValue, "-quiet", videofile
			String[] commands = new String[] {
					getCmdConvert(),
					srcImageFile.toAbsolutePath().toString(),
					"-rotate", rotateValue,
					"-quiet",
					dstImageFile.toAbsolutePath().toString()
			};
        	execute(commands, null);
        	return verifResultFile(dstImageFile);
		} catch (Exception e) {
            log.warn("ImageMagickUtils.imageMagickRotation", e);
            return false;
		}
    }
    
    public static boolean imageMagickGrayscale(Path srcImageFile, Path dstImageFile, boolean blackwhite) {
		try {
			String[] commands; 
			// True gives a two-colour image via -monochrome; false converts to the Gray
			// colourspace and keeps grey levels.
			if( blackwhite ) 	
				// "convert", idc, "-monochrome", "-quiet", videofile
				commands = new String[] {
						getCmdConvert(),
						srcImageFile.toAbsolutePath().toString(),
						"-monochrome",
						"-quiet",
						dstImageFile.toAbsolutePath().toString()
				};
			else
				// "convert", idc, "-colorspace", "Gray", "-quiet", videofile
				commands = new String[] {
						getCmdConvert(),
						srcImageFile.toAbsolutePath().toString(),
						"-colorspace", "Gray",
						"-quiet",
						dstImageFile.toAbsolutePath().toString()
				};
        	execute(commands, null);
        	return verifResultFile(dstImageFile);
		} catch (Exception e) {
            log.warn("ImageMagickUtils.imageMagickGrayscale", e);
            return false;
		}
    }

    /**
     * -deskew 40% straightens a scanned page; the percentage is the threshold ImageMagick uses to
     * detect the skew.
     */
    public static boolean imageMagickDeskew(Path srcImageFile, Path dstImageFile) {
		try {
			// convert.exe" idc -deskew 40% -quiet videofile
			String[] commands = new String[] {
					getCmdConvert(),
					srcImageFile.toAbsolutePath().toString(),
					"-deskew", "40%",
					"-quiet",
					dstImageFile.toAbsolutePath().toString()
			};
        	execute(commands, null);
        	return verifResultFile(dstImageFile);
		} catch (Exception e) {
            log.warn("ImageMagickUtils.imageMagickDeskew", e);
            return false;
		}
    }

    /**
     * resizeValue is an ImageMagick geometry such as "50%" or "800x600" and is not checked here.
     * If convert writes no file, the method returns false.
     */
    public static boolean imageMagickResize(Path srcImageFile, Path dstImageFile, String resizeValue) {
		try {
			//"convert", idc, "-resize", ...resize, "-quiet", videofile
			String[] commands = new String[] {
					getCmdConvert(),
					srcImageFile.toAbsolutePath().toString(),
					"-resize", resizeValue,
					"-quiet",
					dstImageFile.toAbsolutePath().toString()
			};
        	execute(commands, null);
        	return verifResultFile(dstImageFile);
		} catch (Exception e) {
            log.warn("ImageMagickUtils.imageMagickResize", e);
            return false;
		}
    }

    /**
     * .... -units PixelsPerInch -resample 200 -quiet video0.xxx
     * 
     * @param srcImageFile
     * @param dstImageFile
     * @param dpiValue
     * @return
     */
    public static boolean imageMagickResample(Path srcImageFile, Path dstImageFile, String dpiValue) {
		// -units PixelsPerInch comes before the source, so the image carries pixels-per-inch units
		// when -resample rescales it to dpiValue, e.g. "200" for 200 dpi.
		try {
			//.... -units PixelsPerInch -resample XY -quiet video0.xxx
			String[] commands = new String[] {
					getCmdConvert(),
					"-units", "PixelsPerInch",
					srcImageFile.toAbsolutePath().toString(),
					"-resample", dpiValue,
					"-quiet",
					dstImageFile.toAbsolutePath().toString()
			};
        	execute(commands, null);
        	return verifResultFile(dstImageFile);
		} catch (Exception e) {
            log.warn("ImageMagickUtils.imageMagickResample", e);
            return false;
		}
    }

    /**
     * .... -fuzz 10% -trim +repage -quiet videofile
     * 
     * @param srcImageFile
     * @param dstImageFile
     * @return
     */
    public static boolean imageMagickAutoCrop(Path srcImageFile, Path dstImageFile) {
		try {
			// -fuzz 10% lets -trim treat colours within 10% of the border colour as background.
			// +repage then drops the canvas offset that trim leaves.
			String[] commands = new String[] {
					getCmdConvert(),
					srcImageFile.toAbsolutePath().toString(),
					"-fuzz", "10%",
					"-trim",
					"+repage",
					"-quiet",
					dstImageFile.toAbsolutePath().toString()
			};
        	execute(commands, null);
        	return verifResultFile(dstImageFile);
		} catch (Exception e) {
            log.warn("ImageMagickUtils.imageMagickAutoCrop", e);
            return false;
		}
    }

    public static boolean imageMagickCrop(Path srcImageFile, Path dstImageFile, String cropValue) {
		try {
			//"convert", idc, "-crop", ...decoup+xdec+ydec, "+repage", "-quiet", videofile
			String[] commands = new String[] {
					getCmdConvert(),
					srcImageFile.toAbsolutePath().toString(),
					"-crop", cropValue + "+0+0",
					"+repage",
					"-quiet",
					dstImageFile.toAbsolutePath().toString()
			};
        	execute(commands, null);
        	return verifResultFile(dstImageFile);
		} catch (Exception e) {
            log.warn("ImageMagickUtils.imageMagickCrop", e);
            return false;
		}
    }

    public static boolean imageMagickAutoLevel(Path srcImageFile, Path dstImageFile) {
		try {
			// -normalize stretches the contrast so the image spans the full intensity range.
			String[] commands = new String[] {
					getCmdConvert(),
					srcImageFile.toAbsolutePath().toString(),
					"-normalize", "-quiet", 
					dstImageFile.toAbsolutePath().toString()
			};
        	execute(commands, null);
        	return verifResultFile(dstImageFile);
		} catch (Exception e) {
            log.warn("ImageMagickUtils.imageMagickAutoLevel", e);
            return false;
		}
    }

    /**
     * convert in Image to Image
     * 
     * @param srcImageFile
     * @param dstImageFile
     * @return
     */
    public static boolean imageMagickConvertImageToImage(Path srcImageFile, Path dstImageFile) {
        // No operator is given, so the format change follows the file extensions, e.g. scan.tif to
        // scan.png.
        try {
        	// convert input output
        	String[] commands = new String[] {
        			getCmdConvert(),
        			srcImageFile.toAbsolutePath().toString(),
        			"-quiet",
        			dstImageFile.toAbsolutePath().toString()
        	};

        	// The Ghostscript folder is the working directory of the convert process.
        	execute(commands, getGSPath());
        	return verifResultFile(dstImageFile);
            
        } catch (Exception e) {
            log.warn("ImageMagickUtils.imageMagickConvertImageToImage", e);
            return false;
        }
    }

    /**
     * convert in Image to Image
     * 
     * @param srcImageFile
     * @param dstImageFile
     * @param width
     * @param length
     * @return
     */
    public static boolean imageMagickConvertImageToImage(Path srcImageFile, Path dstImageFile, int width, int length) {
		// Same top-left crop as imageMagickCrop, built from integers: width 595 and length 842
		// give "595x842+0+0".
		try {
			// "convert", idc, "-crop", ...decoup+xdec+ydec, "+repage", "-quiet", videofile
			String[] commands = new String[] {
					getCmdConvert(),
					srcImageFile.toAbsolutePath().toString(),
					"-crop", width + "x" + length + "+0+0",
					"+repage",
					"-quiet",
					dstImageFile.toAbsolutePath().toString()
			};
		
			execute(commands, getGSPath());
        	return verifResultFile(dstImageFile);
			
		} catch (Exception e) {
		    log.warn("ImageMagickUtils.imageMagickConvertImageToImage", e);
		    return false;
		}
    }

    /**
     * convert in Document to Image Exemples: in: Doc fond:Doc off:Doc out: image -> image out: image-0 -> image-1 -> image-2
     * 
     * @param documentFile
     * @param imageFile
     * @param imageFormat
     * @return
     */
    public static List<Path> imageMagickConvertDocumentToImage(Path documentFile, Path imageFile, String imageFormat) {
		// Returned on every path, so a failure yields an empty or partial list rather than null.
		List<Path> convertFileList = new ArrayList<>();
        // On these Windows versions PDFs also go through convert instead of calling Ghostscript
        // directly.
        boolean windows_2000_xp = SystemUtils.IS_OS_WINDOWS_2000 || SystemUtils.IS_OS_WINDOWS_XP;

        try {
	    	String[] commands = null;
	    	if (!windows_2000_xp && documentFile.toString().toLowerCase().endsWith(".pdf")) {
	    		// jpeg is the fallback device; only "png" switches to png16m, 24-bit colour PNG,
	    		// so any other format is rendered with the jpeg device.
	    		String device = "jpeg";
	    		if( "jpg".equals(imageFormat))
	    			device = "jpeg";
	    		else if( "png".equals(imageFormat))
	    			device = "png16m";
	    		
	    		// gsfilebase = imagefile with pattern -%d.filetype
	    		String outputPatternName = imageFile.getFileName().toString().replaceAll("\\." + imageFormat + "$", "-%d." + imageFormat);
	    		// The final .format is replaced by -%d.format, e.g. scan.png becomes scan-%d.png.
	    		// Ghostscript substitutes page numbers starting at 1, writing scan-1.png,
	    		// scan-2.png beside imageFile.
	    		String outputFileName = imageFile.resolveSibling(outputPatternName).toString();

	    		// Ghostscript runs in batch mode without prompts at 200 dpi, with 4-bit
	    		// antialiasing for text and graphics.
	    		commands = new String[] {
	        			getCmdGS(),
		        		"-q", "-dQUIET", "-dPARANOIDSAFER", "-dBATCH", "-dNOPAUSE", "-dNOPROMPT",
		        		"-sDEVICE=" + device, "-r200", "-dTextAlphaBits=4", "-dGraphicsAlphaBits=4",
		        		"-sOutputFile=\"" + outputFileName + "\"",
		        		documentFile.toAbsolutePath().toString()
	    		};
	    	} else {
	    		// For a single page convert writes imageFile itself; for several pages it writes
	    		// numbered files such as image-0.png and image-1.png instead.
	    		commands = new String[] {
	        			getCmdConvert(),
	        			documentFile.toAbsolutePath().toString(),
	        			"-quiet",
	        			imageFile.toAbsolutePath().toString()
	    		};
	    	}

	    	// The Ghostscript folder is the working directory for either command.
	    	execute(commands, getGSPath());
	        // A non-empty imageFile means a single result; otherwise the pages are looked for
	        // under numbered sibling names.
	        if( !Files.notExists(imageFile) && Files.size(imageFile) > 0 )
	        	convertFileList.add(imageFile);
	        else {
	        	// on cherche si on a renommé le fichier...
	        	String imageFileName = imageFile.getFileName().toString();
	        	// The prefix is the name without its last extension plus a dash, e.g. scan.png
	        	// gives scan-. A name without a dot makes substring throw, and the method returns
	        	// an empty list.
	        	final String startFileName = (imageFileName.substring(0, imageFileName.lastIndexOf('.')))+"-";
	    		// Glob over the parent folder; only non-empty regular files are kept.
	    		try ( DirectoryStream<Path> directoryStream = Files.newDirectoryStream(imageFile.getParent(), startFileName+"*") ) {
	    			for (Path entry : directoryStream ) {
	    		        if( !Files.notExists(entry) && !Files.isDirectory(entry) && Files.size(entry) > 0 )
	    		        	convertFileList.add(entry);
	    			}
	    		}
	    		if( convertFileList.size() > 1 ) {
	    			Collections.sort(convertFileList, new Comparator<Path>() {
	                    @Override
	                    public int compare(Path o1, Path o2) {
	                    	try {
		                        String elt1 = o1.getFileName().toString();
		                        String elt2 = o2.getFileName().toString();
		
		                        // Pages are sorted numerically on the text between the prefix and
		                        // the last dot, so scan-2.png comes before scan-10.png, which a
		                        // string sort would reverse. A name whose middle is not an integer
		                        // compares as equal. With one page or none, no sort runs.
		                        String pos1 = elt1.substring(startFileName.length(), elt1.lastIndexOf('.'));
		                        String pos2 = elt2.substring(startFileName.length(), elt2.lastIndexOf('.'));
								return new Integer(pos1).compareTo(new Integer(pos2));
	                    	} catch (Exception e) {
	                    		return 0;
	                    	}
	                    }
	                });
	    		}
	    		
	    		// on nettoie le 1er fichier qui est de taille null
	    		if( Files.exists(imageFile) && Files.size(imageFile) <= 0 )
	    			Files.delete(imageFile);
	        }

    	} catch (Exception e) {
        	log.warn("ImageMagickUtils.imageMagickConvertDocumentToImage", e);
    	}

        return convertFileList;
    }

    /**
     * make miniature image.
     * 
     * @param documentFile
     * @param quality
     * @param thumbnailFile
     * @return
     */
    public static boolean imageMagickThumbnailScan(Path documentFile, int quality, Path thumbnailFile) {
		try {
			// "384x384>" shrinks only images larger than 384 pixels on a side, keeping the aspect
			// ratio. Quality 85 becomes "85%", and a 1-pixel black border is added.
			String[] commands = new String[] {
					getCmdConvert(),
					documentFile.toAbsolutePath().toString(), 
					"-thumbnail", "384x384>",
					"-quality", Integer.toString(quality) + "%", 
					"-background", "transparent",
					"-gravity", "center",
					"-bordercolor", "black",
					"-border", "1x1",
					thumbnailFile.toAbsolutePath().toString()
			};
		
			execute(commands, null);
			return verifResultFile(thumbnailFile);
			
		} catch (Exception e) {
	        log.warn("ImageMagickUtils.imageMagickThumbnailScan", e);
	        return false;
		}
    }

    /**
     * create image.
     * 
     * @param quality
     * @param inputFileList
     * @param outputFile
     * @return
     */
    public static boolean createDocumentImage(String quality, List<Path> inputFileList, Path outputFile) {
		// Empty input returns false before any process runs. A null list throws here, outside the
		// try.
		if( inputFileList.isEmpty() )
			return false;
		try {
			
			String[] commands;
			// The length counts convert, -quiet, the inputs and the output, plus two slots for
			// -quality and its value when quality is not "default".
			if (quality.equals("default") ) {
				// convert <> "in1" ... "inN" out1
				commands = new String[3+inputFileList.size()];
			} else {
				// convert Value <> "in1" ... "inN" out1
				commands = new String[5+inputFileList.size()];
			}
			commands[0] = getCmdConvert();
			commands[1] = "-quiet";
			int offset = 2;
			if( !quality.equals("default")) {
				commands[2] = "-quality";
				commands[3] = quality + "%";
				offset = 4;
			}
			
			int i;
			for( i=0; i<inputFileList.size(); i++ )
				commands[offset+i] = inputFileList.get(i).toAbsolutePath().toString();
			// After the loop, i equals the input count, so the output lands in the last slot. E.g.
			// quality "75" with two inputs gives [convert, -quiet, -quality, 75%, in1, in2, out],
			// seven entries.
			commands[offset+i] = outputFile.toAbsolutePath().toString();

			execute(commands, null);
        	return verifResultFile(outputFile);
        	
        } catch (Exception e) {
            log.warn("ImageMagickUtils.createDocumentImage", e);
            return false;
        }
    }

    /**
     * create TIFF.
     * 
     * @param compress
     * @param quality
     * @param inputFileList
     * @param outputFile
     * @return
     */
    public static boolean createDocumentTiff(String compress, String quality, List<Path> inputFileList, Path outputFile) {
		if( inputFileList.isEmpty() )
			return false;
		try {
			
			String[] commands;
			// The base length is five: convert, -quiet, -compress, its value and the output, plus
			// the inputs. A non-default quality adds two.
			if (quality.equals("default") ) {
				// convert "compressValue" <> "in1" ... "inN" out1
				commands = new String[5+inputFileList.size()];
			} else {
				// convert Value "compressValue" <> "in1" ... "inN" out1
				commands = new String[7+inputFileList.size()];
			}
			commands[0] = getCmdConvert();
			commands[1] = "-quiet";
			commands[2] = "-compress";
			// Unlike the PDF builder, "default" compression still emits -compress, with LZW as its
			// value.
			if (compress.equals("default") ) {
				commands[3] = "LZW";
			} else {
				commands[3] = compress;
			}
			int offset = 4;
			if( !quality.equals("default")) {
				commands[4] = "-quality";
				commands[5] = quality + "%";
				offset = 6;
			}
			
			int i;
			for( i=0; i<inputFileList.size(); i++ )
				commands[offset+i] = inputFileList.get(i).toAbsolutePath().toString();
			// E.g. compress and quality both "default" with inputs a and b give [convert, -quiet,
			// -compress, LZW, a, b, out].
			commands[offset+i] = outputFile.toAbsolutePath().toString();
			
			execute(commands, null);
        	return verifResultFile(outputFile);

        } catch (Exception e) {
            log.warn("ImageMagickUtils.createDocumentTiff", e);
            return false;
        }
    }

    /**
     * Create PDF.
     * 
     * @param compress
     * @param quality
     * @param inputFileList
     * @param outputFile
     * @return
     */
    public static boolean createDocumentPdf(String compress, String quality, List<Path> inputFileList, Path outputFile) {
		if( inputFileList.isEmpty() )
			return false;
    	try {
    		
    		String[] commands;
			// Each branch resets offset to the index of the first input.
			int offset = 2;
    		// An option is emitted only when its value is not "default", so both defaults give a
    		// bare convert -quiet command.
    		if( compress.equals("default") && quality.equals("default")) {
    			// convert <> "in1" ... "inN" out1
				commands = new String[3+inputFileList.size()];
				commands[0] = getCmdConvert();
				commands[1] = "-quiet";
				offset = 2;
    		}else if( !compress.equals("default") && !quality.equals("default") ) {
    			// convert -compress "compressValue" -quality "qualityValue" <> "in1" ... "inN" out1
				commands = new String[7+inputFileList.size()];
				commands[0] = getCmdConvert();
				commands[1] = "-quiet";
				commands[2] = "-compress";
				commands[3] = compress;
				commands[4] = "-quality";
				commands[5] = quality + "%";
				offset = 6;
    		} else {
    			// convert "compressValue" -quality "qualityValue" <> "in1" ... "inN" out1
				if( !compress.equals("default") ) {
					// Only one option is set in this branch. Either way it takes two slots, so the
					// length is five plus the inputs and inputs start at index 4. E.g. compress
					// "JPEG", quality "default" and one input give [convert, -quiet, -compress,
					// JPEG, in, out].
					commands = new String[5+inputFileList.size()];
					commands[0] = getCmdConvert();
					commands[1] = "-quiet";
					commands[2] = "-compress";
					commands[3] = compress;
					offset = 4;
				} else {
					commands = new String[5+inputFileList.size()];
					commands[0] = getCmdConvert();
					commands[1] = "-quiet";
					commands[2] = "-quality";
					commands[3] = quality + "%";
					offset = 4;
				}
       		}
			
			int i;
			for( i=0; i<inputFileList.size(); i++ )
				commands[offset+i] = inputFileList.get(i).toAbsolutePath().toString();
			// The output again takes the last slot, at offset plus the input count.
			commands[offset+i] = outputFile.toAbsolutePath().toString();
			
			execute(commands, null);
        	return verifResultFile(outputFile);

	    } catch (Exception e) {
		    log.warn("ImageMagickUtils.createDocumentPdf", e);
		    return false;
		}
    }
}
