package com.eldano.jraven.homescreen.ui.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;

/**
 * Paints a card's title and message straight onto a Group instead of using label widgets.
 */
public class CardPaintListener implements PaintListener {
	private Font font_bigger = null;
	private Font font_normal = null;
	
	private String title = null;
	private String message = null;
	
	/*
	 * CardPaintListener constructor:
	 * 
	 * The title is drawn in a muted blue with an underline, the
	 * descriptive text below it in black.
	 */
	private CardPaintListener() {
		super();
	}
	
	public CardPaintListener(Font biggerFont, Font normalFont, String title, String msg) {
		this.font_bigger = biggerFont;
		this.font_normal = normalFont;
		this.title = title;
		this.message = msg;
	}
	
	public void paintControl(PaintEvent e) {
		Object obj = e.getSource();
		if (obj instanceof Group) {
			Device device = Display.getCurrent();
			// Created per paint and disposed below; the system black needs no disposal because the
			// display owns it.
			Color top = new Color(device, 90, 90, 145);
			Color bottom = ((Group) obj).getParent().getDisplay().getSystemColor(SWT.COLOR_BLACK);
			
			//draw the title 15 px from the left and 15 px down, then underline it:
			e.gc.setFont(this.font_bigger);
			e.gc.setForeground(top);
			// The last argument is a set of SWT text drawing flags rather than a width.
			e.gc.drawText(this.title, 15, 15, 15);
			// The underline sits at y 40, between the title at y 15 and the message at y 55, and
			// spans x 10 to 255.
			e.gc.drawLine(10, 40, 255, 40);
			
			e.gc.setForeground(bottom);
			e.gc.setFont(this.font_normal);
			e.gc.drawText(this.message, 15, 55, 15);
			top.dispose();
		}
	}

}
