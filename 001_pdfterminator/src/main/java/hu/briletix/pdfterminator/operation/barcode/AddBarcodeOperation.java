/*
 * Renders a barcode from one data-source field and draws it as an image onto the current page of
 * the PDF being processed. The named barcode4j config node picks the symbology and its settings.
 * The field is found by its caption, and the image is placed in a rectangle taken from the
 * operation's config. The second constructor lets subclasses reuse this rendering with their own
 * caption, id, config file and config class.
 */
package hu.briletix.pdfterminator.operation.barcode;

import hu.briletix.pdfterminator.datasource.FieldDef;
import hu.briletix.pdfterminator.exception.PDFTerminatorException;
import hu.briletix.pdfterminator.operation.Operation;
import hu.briletix.pdfterminator.operation.SetupContext;
import hu.briletix.pdfterminator.print.RunTaskContext;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Base64;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.log4j.Logger;
import org.krysalis.barcode4j.BarcodeGenerator;
import org.krysalis.barcode4j.BarcodeUtil;
import org.krysalis.barcode4j.output.bitmap.BitmapCanvasProvider;
import org.krysalis.barcode4j.tools.ConfigurationUtil;
import org.w3c.dom.Node;

public class AddBarcodeOperation extends Operation {
	
	private static final Logger logger = Logger.getLogger(AddBarcodeOperation.class.getName());
	
	public AddBarcodeOperation() {
		super(
				"vonalkód hozzáadása",
				"01d3f91c-9538-4aa9-9ee7-10bf6a9e622c",
				new File("confs/operations/barcode/barcode.config.xml"),
				Config.class);
	}

	
	public AddBarcodeOperation(String caption,String uuid, File configFile, Class configClass) {
		super(
				caption,
				uuid,
				configFile,
				configClass);
	}
	
	@Override
	public void operate(RunTaskContext context) throws PDFTerminatorException {
		
		try {
			Config config = (Config)context.currentCriteria.getOperationConfig();
			
			Node barcodeConfigNode = ConfigBarcode4J.getBarcodeConfigNode(config.getBarcodeConfigName());
			Configuration cfg = ConfigurationUtil.buildConfiguration(barcodeConfigNode);
			BarcodeGenerator gen = BarcodeUtil.getInstance().createBarcodeGenerator(cfg);
			// Renders at 600 dpi in greyscale, anti-aliased, with no rotation.
			BitmapCanvasProvider provider = new BitmapCanvasProvider(600, BufferedImage.TYPE_BYTE_GRAY, true, 0);
			String fieldCaption = config.getFieldName();
			// The config stores the field's caption, so the caption is mapped to the field
			// definition first and the value is then read by field name.
			FieldDef fieldDef = context.ds.getFieldDefByCaption(fieldCaption);
			String dataString = context.ds.getFieldByName(context.dd,fieldDef.getFieldName()).getAsString();
			// For the pdf417 config only, the value's ISO-8859-2 bytes are Base64-encoded. Base64
			// output is plain ASCII, so decoding it as cp437 gives the same Base64 text; "Á"
			// becomes "wQ==".
			if(config.getBarcodeConfigName().equals("pdf417")) {
				dataString = new String(Base64.getEncoder().encode(dataString.getBytes("ISO-8859-2")), "cp437");
			}
			gen.generateBarcode(provider, dataString);
			provider.finish();
			BufferedImage barcodeImage = provider.getBufferedImage();
			// The rectangle is built from the config's raw position and size values and handed to
			// addImage together with the current page index.
			Rectangle rect = new Rectangle(config.getPosX(), config.getPosY(), config.getWidth(), config.getHeight());
			context.pdfBoxProcessor.addImage(context.currentPageIndex, barcodeImage, rect);
		}
		catch (Exception ex) {
			// Any exception from the steps above is logged, then rethrown wrapped with an empty
			// message.
			logger.error(ex,ex);
			throw new PDFTerminatorException("", ex);
		}
	}
	
	@Override
	public boolean showConfigDialog(SetupContext setupContext) throws PDFTerminatorException {
		ConfigDialog configDialog = new ConfigDialog(null, true);
		Config config = (Config)setupContext.getConfig();
		try {
			configDialog.showDialog(config);
		} catch (Exception ex) {
			throw new PDFTerminatorException(ex.getMessage(), ex);
		}
		return configDialog.result;
	}


}
