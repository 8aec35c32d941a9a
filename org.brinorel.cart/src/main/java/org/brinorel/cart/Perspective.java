package org.brinorel.cart;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * Defines the initial page layout of the application perspective.
 */
public class Perspective implements IPerspectiveFactory {

public static final String ID = "org.brinorel.cart.perspective";
	
	/**
	 * Public no arguments constructor as required by IPerspectiveFactory
	 */
	public Perspective(){
		super();
	}
	
	/**
	 * Creates the initial layout of the perspective.
	 * @param layout
	 */
	public void createInitialLayout(IPageLayout layout) {
		// The layout is fixed and keeps the editor area shown; this runs before the optional debug
		// view is added.
		defineLayout(layout);
			
		String editorArea = layout.getEditorArea();

		// The Sleak tool shows SWT graphic resources that were not disposed.
		// It is only added to the perspective when the swtdebug debug option
		// is set to true.
		if ("true".equalsIgnoreCase(Platform.getDebugOption("org.eclipse.ui/debug/swtdebug"))) {
			// The folder sits above the editor area and takes half of its space.
			IFolderLayout folder = layout.createFolder("messages", IPageLayout.TOP,.5f,editorArea);
			folder.addView("org.eclipse.swt.tools.views.SleakView");
		}
	}

	private void defineLayout(IPageLayout layout) {
		layout.setFixed(true);
		layout.setEditorAreaVisible(true);
	}

	public String getId() {
		return ID;
	}

}
