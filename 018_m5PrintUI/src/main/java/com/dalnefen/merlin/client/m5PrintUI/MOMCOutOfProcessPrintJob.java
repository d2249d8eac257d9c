/*
 * Streams a print job as a series of JSON objects to a spawned process's standard input or to a
 * file, with each page rendered offscreen and sent as a base64 PNG. The constructor picks the
 * destination from system properties, allocates an image four times the page size, and writes one
 * "printsetup" object holding request attributes, printer attributes and the duplicate page count.
 * For each page, a caller draws into the Graphics2D from createGraphics, which clears the shared
 * image, then passes the image to sendPage. dispose closes the stream and waits for any spawned
 * process; objects are written back to back with no separator.
 */
package com.dalnefen.merlin.client.m5PrintUI;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.awt.print.PageFormat;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Base64;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.print.PrintService;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.DateTimeSyntax;
import javax.print.attribute.IntegerSyntax;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.TextSyntax;

import org.json.simple.JSONObject;

/**
 * <p>
 * Out of process printing is based on JSON communication between the client and an external
 * print process (or a file).
 * </p>
 */
class MOMCOutOfProcessPrintJob
{
  public static final String OUT_OF_PROCESS_PRINT_COMMAND_PROP = "com.dalnefen.merlin.client.m5PrintUI.outOfProcessPrintCommand";
  /**
   * When this property is set the job writes to that file and no process is spawned; otherwise the
   * command property names the program to run.
   */
  public static final String OUT_OF_PROCESS_PRINT_TO_FILE_PROP = "com.dalnefen.merlin.client.m5PrintUI.outOfProcessPrintToFile";
  
  /**
   * Set only when a process is spawned; dispose waits on it.
   */
  private Process _process;
  private OutputStream _jsonOutputStream;

  /**
   * One image reused for every page, sized in createRenderDestination and cleared by
   * createGraphics.
   */
  private BufferedImage _renderDestination;
  private Graphics2D _renderGraphics;
  
  private String _printCmd = System.getProperty(OUT_OF_PROCESS_PRINT_COMMAND_PROP);
  private File _printToFile;
  
  
  public MOMCOutOfProcessPrintJob(PrintService printer,
                                  PrintRequestAttributeSet attrs,
                                  PageFormat pf,
                                  int duplicatePageCount) throws IOException
  {
    String printToFile = System.getProperty(OUT_OF_PROCESS_PRINT_TO_FILE_PROP);
    
    if (printToFile != null)
    {
      _printToFile = new File(printToFile);
    }
       
    _renderDestination = createRenderDestination(pf);
    
    _jsonOutputStream = createOutputStream(_printCmd, _printToFile);

    sendPrintJobConfiguration(printer, attrs, pf, duplicatePageCount);
  }
  
  /**
   * Closing the stream before waitFor matters: a child that reads its input until end of stream
   * only sees that end once the stream is closed, so waiting first could block indefinitely. Each
   * field is nulled, so repeated calls, including the one from finalize, do nothing more.
   */
  public void dispose()
  {
    if (_renderGraphics != null)
    {
      _renderGraphics.dispose();
      _renderGraphics = null;
    }
    if (_renderDestination != null)
    {
      _renderDestination.flush();
      _renderDestination = null;
    }

    if (_jsonOutputStream != null)
    {
      try
      {
        _jsonOutputStream.close();
      }
      catch (IOException ioe)
      {
        ioe.printStackTrace();
      }
      finally
      {
        _jsonOutputStream = null;
      }
    }
    
    if (_process != null)
    {
      try
      {
        _process.waitFor();
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
      finally
      {
        _process = null;
      }
    }
  }

  public BufferedImage getRenderDestination()
  {
    return _renderDestination;
  }
  
  /**
   * Returns the same Graphics2D on every call, so transforms or clips a caller sets carry over to
   * later pages; only the white fill is redone, which blanks the previous page's drawing.
   */
  public Graphics2D createGraphics()
  {
    if (_renderGraphics == null)
    {
      _renderGraphics = createRenderGraphics(_renderDestination);
    }
    
    if (_renderGraphics != null && 
        _renderDestination != null)
    {
      // We "clear" the render destination
      _renderGraphics.setColor(Color.white);
      _renderGraphics.fillRect(0, 0, _renderDestination.getWidth(), _renderDestination.getHeight());
    }
    
    return _renderGraphics;
  }

  public void sendPage(RenderedImage pageImg, int pageNum, int totalPages) throws IOException
  {
    writePageJsonToStream(pageImg, pageNum, totalPages, _jsonOutputStream);
  }
  
  @Override
  protected void finalize() throws Throwable
  {
    dispose();
    super.finalize();
  }
    
  /**
   * The command is run as a single argument with no shell splitting, so the property must name the
   * program itself; that process's standard input becomes the JSON stream.
   */
  protected OutputStream createOutputStream(String printCmd, File printToFileOrNull) throws IOException
  {
    if (printToFileOrNull == null)
    {
      _process = Runtime.getRuntime().exec(new String[]{printCmd});
      
      return _process.getOutputStream(); // Return the output stream of the process we just spawned.
    }
    else
    {
      return createFileOutputStream(printToFileOrNull);
    }
  }

  protected Process spawnPrintProcess(String command) throws IOException
  {
    return Runtime.getRuntime().exec(command);
  }

  private OutputStream createFileOutputStream(File file) throws IOException
  {
    OutputStream stream = new BufferedOutputStream(new FileOutputStream(file));
    
    return stream;
  }
  
  /**
   * Each attribute becomes a key under its name: dates as Date.toString text, integers as JSON
   * numbers, text as strings and any other syntax as its toString. Attributes sharing a name
   * overwrite one another.
   */
  private JSONObject createJsonForAttributeSet(AttributeSet attrs)
  {
    JSONObject attrsJson = new JSONObject();
    
    Attribute[] allAttrs = attrs.toArray();
    for (int i = 0; i < allAttrs.length; i++) 
    {
      Attribute attr = allAttrs[i];
      
      // Extract attribute value depending on type
      if (attr instanceof DateTimeSyntax)
      {
        attrsJson.put(attr.getName(), ((DateTimeSyntax) attr).getValue().toString());
      }
      else if (attr instanceof IntegerSyntax)
      {
        attrsJson.put(attr.getName(), new Integer(((IntegerSyntax) attr).getValue()));
      }
      else if (attr instanceof TextSyntax)
      {
        attrsJson.put(attr.getName(), ((TextSyntax) attr).getValue());
      }
      else 
      {
        attrsJson.put(attr.getName(), attr.toString());
      }
    }

    return attrsJson;
  }
  
  /**
   * Page format sizes are in 1/72 inch, so a factor of 4 gives 288 pixels per inch; a 612x792 page
   * renders into a 2448x3168 image.
   */
  private static final double SCALE_FACTOR = 4.0;
  
  private BufferedImage createRenderDestination(PageFormat pf)
  {
    // Fractional page sizes are truncated before scaling.
    Rectangle pageRect = new Rectangle(0, 0, (int)pf.getWidth(), (int)pf.getHeight());
    BufferedImage renderToImg = new BufferedImage((int)((double)pageRect.width * SCALE_FACTOR),
                                                  (int)((double)pageRect.height * SCALE_FACTOR),
                                                  BufferedImage.TYPE_INT_RGB);
    return renderToImg;
  }
  
  private Graphics2D createRenderGraphics(BufferedImage renderToImg)
  {
    if (renderToImg == null)
    {
      return null;
    }
    
    Graphics2D renderGraphics = null;
    
    renderGraphics = renderToImg.createGraphics();
    
    // First, always "clear the background" of the renderToImg image object:
    renderGraphics.setColor(Color.white);
    renderGraphics.fillRect(0, 0, renderToImg.getWidth(), renderToImg.getHeight());
 
    // With this scale in place callers draw in page units and the output lands at four times the
    // resolution.
    renderGraphics.setTransform(
       AffineTransform.getScaleInstance(SCALE_FACTOR, SCALE_FACTOR));
    
    return renderGraphics;
  }
  
  private void sendPrintJobConfiguration(PrintService printer,
                                         PrintRequestAttributeSet attrs,
                                         PageFormat pageformat,
                                         int duplicatePageCount) throws IOException
  {
    writeJobAttributesJsonToStream(printer, attrs, _jsonOutputStream, duplicatePageCount);
  }
  
  /**
   * Writes the PNG to a new temp file named print*.png in the tmp directory under the user's home;
   * both directories must already exist, and neither is created.
   */
  private void writePageImageToFile(RenderedImage pageImg) throws IOException
  {
    OutputStream stream = null;
    String ext = ".png";

    File homeDir = new File(System.getProperty("user.home"));
    
    if (!homeDir.exists()) throw new IOException("Cannot open print output file because " + 
                                                 homeDir + " does not exist.");
    
    File tmpDir = new File(homeDir, "tmp");
    
    if (!tmpDir.exists()) throw new IOException("Cannot open print output file because " + 
                                                tmpDir + " does not exist.");
    
    File tmpFile = File.createTempFile("print", ext, tmpDir);

    stream = new BufferedOutputStream(new FileOutputStream(tmpFile));
    
    writePageImageToStream(pageImg, stream);

    stream.close();
  }
  
  /**
   * Produces {"type":"printsetup","payload":{...}} where the payload holds the request attributes
   * flat, the printer attributes under "printer" and the count under "duplicate-page-count"; those
   * two keys replace any request attribute of the same name. The writer is flushed, not closed, so
   * the shared stream stays open.
   */
  private void writeJobAttributesJsonToStream(PrintService printer,
                                              AttributeSet printReqAttrs,
                                              OutputStream stream,
                                              int duplicatePageCount) throws IOException
  {
    Writer streamWriter = new OutputStreamWriter(stream);
    
    JSONObject jobJson = new JSONObject();
    jobJson.put("type", "printsetup");
     
    JSONObject payload = createJsonForAttributeSet(printReqAttrs);
    payload.put("printer", createJsonForAttributeSet(printer.getAttributes()));
    payload.put("duplicate-page-count", new Integer(duplicatePageCount));
    jobJson.put("payload", payload);
    
    jobJson.writeJSONString(streamWriter);
    
    streamWriter.flush();
  }

  private void writePageJsonToStream(RenderedImage pageImg,
                                     int pageNum,
                                     int totalPages,
                                     OutputStream stream) throws IOException
  {
    JSONObject pageObj = new JSONObject();
    
    pageObj.put("type", "page");
    
    JSONObject payloadObj = new JSONObject();
    pageObj.put("payload", payloadObj);
    payloadObj.put("format", "png");
    payloadObj.put("encoding", "base64");
    payloadObj.put("page-number", new Integer(pageNum));
    payloadObj.put("pages", new Integer(totalPages));
    // An empty placeholder makes the serialized text contain "data":"", giving a fixed point at
    // which to splice in the image.
    payloadObj.put("data", "");
    
    String jsonStr = pageObj.toJSONString();
    
    // In order to avoid processing the page image in memory, we use a Base64 encoding stream.
    // The JSON is split around the empty "data" value so the encoded image can be streamed in between.
    String payloadSearch = "\"data\":\"";
    int payloadIdx = jsonStr.indexOf(payloadSearch);
    payloadIdx += payloadSearch.length();
    
    // The suffix starts at the closing quote of the data value; since JSONObject keys have no
    // fixed order, it may also carry other payload keys, so both halves must be written unchanged
    // around the data.
    String jsonSuffix = jsonStr.substring(payloadIdx);
    
    jsonStr = jsonStr.substring(0, payloadIdx);
    
    Writer streamWriter = new OutputStreamWriter(stream);
    
    streamWriter.write(jsonStr);
    
    // Flushing pushes the buffered prefix out before the image bytes go straight to the underlying
    // stream, keeping prefix, data and suffix in order.
    streamWriter.flush();

    // Now write base64 data to the stream - in this case, the datasource is a rendered PNG image.
    
    writeBase64DataToStream(pageImg, stream);
    
    streamWriter.write(jsonSuffix);
    
    streamWriter.flush();
  }
  
  private void writeBase64DataToStream(RenderedImage pageImg,
                                       OutputStream stream) throws IOException
  {
    // Closing the encoder must not close the underlying stream.
    OutputStream nonClosingStream = new FilterOutputStream(stream)
    {
      // FilterOutputStream writes arrays one byte at a time by default; this override passes them
      // through whole.
      @Override
      public void write(byte[] b, int off, int len) throws IOException
      {
        out.write(b, off, len);
      }

      @Override
      public void close() throws IOException
      {
        // Only flushes, so closing the encoder leaves the job stream open for later pages.
        flush();
      }
    };
    OutputStream base64Stream = Base64.getEncoder().wrap(nonClosingStream);
    
    writePageImageToStream(pageImg, base64Stream);
    
    // Closing the encoder writes the remaining bytes and padding.
    base64Stream.close();
  }
  
  private void writePageImageToStream(RenderedImage pageImg,
                                       OutputStream stream) throws IOException
  {
    ImageOutputStream imgOutputStream = null;
    
    // The first registered PNG writer is used; if none is available nothing is written, leaving
    // the data value empty.
    Iterator imgWriterIter = ImageIO.getImageWritersByFormatName("png"); 
    
    if (imgWriterIter.hasNext()) 
    {
      ImageWriter imgWriter = (ImageWriter) imgWriterIter.next();
      
      imgOutputStream = ImageIO.createImageOutputStream(stream);
      
      imgWriter.setOutput(imgOutputStream);
      
      imgWriter.write(new IIOImage(pageImg, null, null));
      
      imgOutputStream.flush();
      
      imgWriter.dispose();
      
      stream.flush();
    }
  }
}
