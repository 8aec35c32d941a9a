package com.eldano.jraven.commons.printing;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.printing.Printer;

/**
 *
 * I am a printer handler that takes the contents of a text file and spools the contents
 * onto a printer.
 *
 */
public class WrappingPrinter {
	
	private Printer prntr = null;
	private String fileName = null;
	private String contents = null;
	
	/**
	 * I am the main constructor for this object.  I initialize the printer, the name of the print job
	 * and the raw contents to be sent to the printer. 
	 * 
	 * @param printer the printer to receive the print job
	 * @param fileName the name of the file/print job
	 * @param contents the raw contents to send to the printer
	 */
	public WrappingPrinter(final Printer printer, final String fileName, final String contents) {
		this.prntr = printer;
		this.fileName = fileName;
		this.contents = contents;
	}
	
	/**
	 * If this printer exists, dispose it.
	 */
	public void dispose() {
		
		if ( (this.prntr != null) && (!this.prntr.isDisposed()) ) {
			this.prntr.dispose();
		}
		
	}
	
	/**
	 * I prepare the target printer for printing and then I push the job information to the printer
	 */
	public void print() {
		
		Assert.isNotNull(this.prntr);
		Assert.isNotNull(this.fileName);
		Assert.isTrue(StringUtils.isNotBlank(this.fileName));
		Assert.isNotNull(this.contents);
		
		if (this.prntr.startJob(this.fileName))
	    {
			Rectangle bounds = computePrintArea();
			
	        int xPos = bounds.x;
	        int yPos = bounds.y;
	        GC gc = new GC(this.prntr);
	        int lineHeight = gc.getFontMetrics().getHeight();
	        int tabWidth = gc.stringExtent("   ").x;
	       	        
	        this.prntr.startPage(); 
	        StringBuilder sb = new StringBuilder();
	        Point p = null;
	        
	        int contentsSz = StringUtils.length(this.contents);
	        for (int i = 0; i < contentsSz; i++)
	        {
	        	char c = this.contents.charAt(i);
	        	// A CR-LF pair is consumed as a single line break; a lone CR or LF advances one line.
	        	if ((c == '\r' && i + 1 < contentsSz && this.contents.charAt(i + 1) == '\n') || c == '\r' || c == '\n') {
	        		if (c == '\r' && i + 1 < contentsSz && this.contents.charAt(i + 1) == '\n') {
	        			i++;
	        		}
	        		// Pending text is flushed before the newline so it prints on the current line
	        		// rather than the next.
	        		p = printBuilder(bounds, xPos, yPos, lineHeight, gc, sb);
	        		xPos = p.x;
	        		yPos = p.y;
	        		
	        		p = printNewline(bounds, yPos, lineHeight);
	        		xPos = p.x;
	        		yPos = p.y;
	        	}
	        	else if (c == '\t') {
	        		xPos += tabWidth;	        		
	        	}
	        	else {
	        		sb.append(c);
	        		// Words are flushed at each whitespace character, so wrapping happens per
	        		// word; a word longer than the print area is drawn past the right edge.
	        		if (Character.isWhitespace(c)) {
	        			p = printBuilder(bounds, xPos, yPos, lineHeight, gc, sb);
		        		xPos = p.x;
		        		yPos = p.y;
	        		}
	        	}   	
	        }
	        // Text after the last whitespace or newline is flushed before the page ends.
	        if (sb.length() > 0) {
	        	printBuilder(bounds, xPos, yPos, lineHeight, gc, sb);
	        }
	        this.prntr.endPage();
	        this.prntr.endJob();
	        gc.dispose();
	    } 
		
	}
	
    /**
     * Insets the client area by one inch on each side, clamped to the client area; at 600 DPI with
     * zero trim, left is 600 and right is width minus 600.
     */
    private Rectangle computePrintArea() {
    	
    	// Get the client area, trim and DPI of the PrinterDevice...
        Rectangle r = this.prntr.getClientArea();
        Rectangle trim = this.prntr.computeTrim(0, 0, 0, 0);
        Point dpi = this.prntr.getDPI();

        // Calculate the printable area using the DPI...
        int left = trim.x + dpi.x; // one inch from left
        if (left < r.x) {
            left = r.x;
        }
        
        int right = r.width + trim.x + trim.width - dpi.x; // one inch from right edge
        if (right > r.width) {
            right = r.width;
        }
        
        int top = trim.y + dpi.y; // one inch from top edge
        if (top < r.y) {
            top = r.y;
        }
        
        int bottom = r.height + trim.y + trim.height - dpi.y; // one inch from bottom edge
        if (bottom > r.height) {
            bottom = r.height;
        }

        return new Rectangle(left, top, right - left, bottom - top);
    }
	
	/**
	 * Draws the builder at the given position, first moving to a new line if it would cross the
	 * right edge, then empties it and returns the position after the text.
	 */
	private Point printBuilder(Rectangle bounds, int xPos, int yPos, int lineHeight, GC gc, StringBuilder sb) {
		
		int width = gc.stringExtent(sb.toString()).x;
		int x = xPos, y = yPos;
    	if (x + width > bounds.x + bounds.width) {
    		Point p = printNewline(bounds, y, lineHeight);
    		x = p.x;
    		y = p.y;
    	}
		gc.drawString(sb.toString(), x, y, false);
		x += width;
		sb.delete(0, sb.length());
		
		return new Point(x, y);
	}
	
	/**
	 * Moves to the start of the next line, and when that passes the bottom edge ends the page and
	 * starts a new one at the top.
	 */
	private Point printNewline(Rectangle bounds, int yPos, int lineHeight) {
		
		int x = bounds.x;
		int y = yPos + lineHeight;
		if (y > bounds.y + bounds.height)
		{
			y = bounds.y;
			this.prntr.endPage();
			this.prntr.startPage();
		}
		
		return new Point(x, y); 
		
	}
	
}
