/*
 * Builds the home screen as a vertically scrolling, three-column grid of white cards, with an
 * opt-out check box below it. createControl picks the card set from the logged-in user's
 * permission level. Each card is a Group whose title and wrapped description are painted by
 * CardPaintListener. Its buttons come from the createButton overloads, which look up text, icon
 * and accessibility text from message keys built on the card's key prefix. Every card button is
 * kept in btnControls, so a focus listener can scroll it into view through reveal and calcOffset,
 * and dispose can release it along with the three fonts.
 */
package com.eldano.jraven.homescreen.ui.editors;

import com.eldano.jraven.admin.impl.UserManager;
import com.eldano.jraven.commons.permissions.PermissionsManager;
import com.eldano.jraven.homescreen.ui.Messages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.PlatformUI;
import org.brinorel.cart.admin.AdminManager;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.ui.forms.ExpandableForm;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.brinorel.qms.util.LogUtils;
import org.brinorel.qms.util.PerspectiveUtils;

/**
 * Class to create <i>Welcome.</i>
 */
public class HomeScreenForm extends ExpandableForm {
	/**
	 * Font constant for the card group text.
	 */
	private final Font font_big = new Font(null, "Arial", 11, SWT.BOLD);
	/**
	 * Font constant for normal text on each card.
	 */
	private final Font font_normal = new Font(null, "Arial", 10, SWT.NORMAL);


	/**
	 * Font constant for biggest title on each card.
	 */
	private final Font font_bigger = new Font(null, "Arial", 14, SWT.BOLD);
	/**
	 * Collection to hold button controls in order to
	 * register their focus listeners.
	 */
	private List<Button> btnControls = new ArrayList<Button>();
	/**
	 * The check box that lets the user stop showing the home screen.
	 */
	private Button btnOptOut = null;
	/**
	 * The home screen editor hosting this form.
	 */
	private HomeScreenEditor hse = null;

	private final UserManager um = AdminManager.getUserManager();

	/**
	 * Decides, in createControl and createReportCard, which cards and report buttons the logged-in
	 * user gets.
	 */
	private final PermissionsManager permMan = new PermissionsManager();

	/**
	 * Creates a section for Welcome and returns the
	 * section composite.
	 * @param parent the parent composite
	 * @return the section composite
	 */
	public Control createControl(Composite parent, IWidgetSettings settings) {

		// Nothing to build when the editor skips its shell.
		if (hse.isSkipShell()) {
			return parent;
		}
		// The session is looked up by the current perspective id; without one the editor is closed
		// without saving and parent is returned with nothing built.
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		if (session == null) {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeEditor(hse, false);
			return parent;
		}
		// The user must be logged in: its security role and show-home-screen flag are read below
		// without a null check.
		User user = um.getLoggedInUser();

	    GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
	    gridLayout.marginHeight = 5;
	    gridLayout.marginWidth = 5;
		parent.setLayout(gridLayout);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		parent.setLayoutData(gridData);

		// Only a vertical bar is made; expanding in both directions lets the content fill the
		// viewport, and each arrow click scrolls 30 pixels.
		ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.BORDER | SWT.V_SCROLL);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.getVerticalBar().setIncrement(30);

		gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		scrolledComposite.setLayout(gridLayout);
		gridData = new GridData(GridData.FILL_BOTH);
		scrolledComposite.setLayoutData(gridData);

		Composite hsComposite = new Composite(scrolledComposite, SWT.FILL);
		hsComposite.setFont(font_normal);
		gridLayout = new GridLayout();
		// Three columns make cards flow left to right and wrap after every third card, so the
		// seven system-admin cards fall into rows of 3, 3 and 1.
		gridLayout.numColumns = 3;
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		hsComposite.setLayout(gridLayout);
		gridData = new GridData(GridData.FILL_BOTH);
		hsComposite.setLayoutData(gridData);
		hsComposite.setBackground(new Color(hsComposite.getDisplay(), 255, 255, 255));

		String userRoleId = user.getSecurityRole().getId();
		// The permission checks run in this order and only the first one returning Boolean.TRUE
		// picks the card set, so a system admin who also has data entry rights gets the seven-card
		// set; a user matching none gets an empty grid.
		if (permMan.userHasSystemAdminPermission(user) == Boolean.TRUE) {
			createCard(hsComposite, "HomeScreenForm.Provider", userRoleId);
			createCard(hsComposite, "HomeScreenForm.Assessment", userRoleId);
			createDataTransferCard(hsComposite);
			createCard(hsComposite, "HomeScreenForm.Patient", userRoleId);
			createReportCard(hsComposite, user);
			createUserGuideCard(hsComposite);
			createCard(hsComposite, "HomeScreenForm.User", userRoleId);
		} else if (permMan.userHasDataEntryPermission(user) == Boolean.TRUE) {
			createCard(hsComposite, "HomeScreenForm.Provider", userRoleId);
			createCard(hsComposite, "HomeScreenForm.Assessment", userRoleId);
			createUserGuideCard(hsComposite);
			createCard(hsComposite, "HomeScreenForm.Patient", userRoleId);
			createReportCard(hsComposite, user);
		} else if (permMan.userHasViewOnlyPermission(user) == Boolean.TRUE) {
			createCard(hsComposite, "HomeScreenForm.Assessment", userRoleId);
			createReportCard(hsComposite, user);
			createUserGuideCard(hsComposite);
		} else if (permMan.userHasApplicationPermission(user) == Boolean.TRUE) {
			createCard(hsComposite, "HomeScreenForm.Provider", userRoleId);
			createCard(hsComposite, "HomeScreenForm.User", userRoleId);
			createUserGuideCard(hsComposite);
		}

		scrolledComposite.setContent(hsComposite);
		scrolledComposite.addControlListener(new HomeScreenScrolledCompositeControlAdapter(hsComposite));
		// The starting minimum size is the content's natural size; the control listener added
		// above recomputes it for the client width on every resize.
		scrolledComposite.setMinSize(hsComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		scrolledComposite.addMouseWheelListener(new HomeScreenMouseWheelListener());

		// The check box belongs to parent, not the scrolled content, so it stays visible below the
		// scrolling area.
		// It keeps its own background: GTK draws no tick in a box given one.
		btnOptOut = new Button(parent, SWT.CHECK | SWT.BEGINNING);
		btnOptOut.setText(Messages.getString("HomeScreenForm.Preference.Button.Text"));
		btnOptOut.setFont(font_normal);
		btnOptOut.getAccessible().addAccessibleListener(new HomeScreenButtonAccessibleAdapter(Messages.getString("HomeScreenForm.Preference.508Description")));
		btnOptOut.addListener(SWT.Selection, new ShowHomeScreenButtonListener());
		// The box is the inverse of the stored flag: it is ticked when the user has chosen not to
		// see the home screen, and ShowHomeScreenButtonListener writes changes back.
		btnOptOut.setSelection(!user.getShowHomescreen());

		// Add focus listener to pass focus and origin to the screen element that has it so Jaws knows where focus is
		for (final Button btn : btnControls) {
			// Only buttons made by the card methods are in btnControls; the opt-out box is not, so
			// focusing it does not scroll the cards.
			if (btn != null) {
				btn.addFocusListener(new FocusAdapter() {
					@Override
					public void focusGained(FocusEvent e) {
						reveal(btn);
					}
	
					@Override
					public void focusLost(FocusEvent e) {
					}
				});
			}
		}
		parent.pack();
		return parent;
	}

	/**
	 * Dispose stuff that won't dispose otherwise.
	 */
	@Override
	public void dispose() {
		// Widgets are disposed before the fonts they were given, so no live control keeps a
		// disposed font; super.dispose runs last.
		if (btnOptOut != null && !btnOptOut.isDisposed()) {
			btnOptOut.dispose();
		}
		if (btnControls != null && !btnControls.isEmpty()) {
			for (Button button : btnControls) {
				if (button != null && !button.isDisposed()) {
					button.dispose();
				}
			}
		}
		if (font_normal != null && !font_normal.isDisposed()) {
			font_normal.dispose();
		}
		if (font_big != null && !font_big.isDisposed()) {
			font_big.dispose();
		}
		if (font_bigger != null && !font_bigger.isDisposed()) {
			font_bigger.dispose();
		}
		super.dispose();
	}


	/**
	 * All other overloads end here. Text and icon come from heading plus ".ButtonText" and
	 * ".Icon", so heading "HomeScreenForm.UserGuide" reads "HomeScreenForm.UserGuide.ButtonText"
	 * and "HomeScreenForm.UserGuide.Icon". Each button joins btnControls, which drives focus
	 * scrolling and disposal.
	 */
	private void createButton(Composite group, String heading, int hAlign, int vAlign, boolean grabH, boolean grabV, org.eclipse.swt.widgets.Listener listener, String accessibilityText) {
		StringBuilder sb = new StringBuilder();
		Button btn = new Button(group, SWT.DOWN);
		GridData gridData = new GridData(hAlign, vAlign, grabH, grabV);
		btn.setLayoutData(gridData);
		btn.setFont(font_normal);

		sb.append(heading).append(".ButtonText");
		btn.setText(Messages.getString(sb.toString()));

		sb.delete(0, sb.length());

		sb.append(heading).append(".Icon");
		btn.setImage(loadImage(Messages.getString(sb.toString())));

		btnControls.add(btn);

		btn.getAccessible().addAccessibleListener(new HomeScreenButtonAccessibleAdapter(accessibilityText));
		btn.addListener(SWT.Selection, listener);
	}

	/**
	 * Takes the accessibility text from the message at heading plus ".508Description".
	 */
	private void createButton(Composite group, String heading, int hAlign, int vAlign, boolean grabH, boolean grabV, org.eclipse.swt.widgets.Listener listener) {
		StringBuilder sb = new StringBuilder();
		sb.append(heading).append(".508Description");
		createButton(group, heading, hAlign, vAlign, grabH, grabV, listener, Messages.getString(sb.toString())); 
	}

	/**
	 * The default listener is given the key heading plus ".OpenWindow" itself, not its message;
	 * accessibility text then comes from the ".508Description" overload.
	 */
	private void createButton(Composite group, String heading, int hAlign, int vAlign, boolean grabH, boolean grabV) {
		StringBuilder sb = new StringBuilder();
		sb.append(heading).append(".OpenWindow");

		createButton(group, heading, hAlign, vAlign, grabH, grabV, new HomeScreenDefaultButtonListener(sb.toString())); 
	}

	/**
	 * Same default listener as the overload above, but with accessibility text supplied by the
	 * caller.
	 */
	private void createButton(Composite group, String heading, int hAlign, int vAlign, boolean grabH, boolean grabV, String accessibilityText) {
		StringBuilder sb = new StringBuilder();
		sb.append(heading).append(".OpenWindow");
		createButton(group, heading, hAlign, vAlign, grabH, grabV, new HomeScreenDefaultButtonListener(sb.toString()), accessibilityText); 
	}

	/**
	 * The description key appends the user's role id, as editor + ".Description." + roleId, so
	 * each role can see its own text; the title comes from editor + ".OpenWindow". The button's
	 * accessibility text formats the card message with the wrapped description and the title.
	 */
	private void createCard(Composite parent, String editor, String roleId) {
		StringBuilder sb = new StringBuilder();

		Group group = createGroup(parent);

		sb.append(editor).append(".Description.").append(roleId);
		String screenMsg = wrapText(Messages.getString(sb.toString()));

		sb.delete(0, sb.length());

		sb.append(editor).append(".OpenWindow");
		String title = Messages.getString(sb.toString());
		group.addPaintListener(new CardPaintListener(font_bigger, font_normal, title, screenMsg));

		sb.delete(0, sb.length());


		// Aligned to the end and grabbing spare height, the single button sits in the card's
		// bottom-right corner.
		createButton(group, editor, SWT.END, SWT.BOTTOM, false, true, MessageFormat.format(Messages.getString("HomeScreenForm.card.Button.message"), screenMsg, title));
	}

	private void createDataTransferCard(Composite parent) {
		Group group = createGroup(parent);
		String screenMsg = wrapText(Messages.getString("HomeScreenForm.DataTransfer.Description"));
		String screenTitle = Messages.getString("HomeScreenForm.DataTransfer.Title");
		group.addPaintListener(new CardPaintListener(font_bigger, font_normal, screenTitle, screenMsg));

		// Only Import grabs the spare height, and with bottom alignment that pushes both buttons
		// to the bottom of the card, Import above Export.
		createButton(group, "HomeScreenForm.DataTransfer.Import", SWT.BEGINNING, SWT.BOTTOM, false, true);
		createButton(group, "HomeScreenForm.DataTransfer.Export", SWT.BEGINNING, SWT.BOTTOM, false, false);

	}

	/**
	 * Creates the GridData used to format cards.
	 * @return gd.
	 */
	private GridData createGridData() {
		// Cards ask for 265 by 180 pixels and fill their column's width; a span of one keeps each
		// card in a single cell of the three-column grid.
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 265;
		gd.heightHint = 180;
		gd.horizontalSpan = 1;

		return gd;
	}

	/**
	 * Creates the grid layout used by cards.
	 * @return gl.
	 */
	private GridLayout createGridLayout() {
		GridLayout gl = new GridLayout();
		gl.marginHeight = 10;
		gl.marginWidth = 10;
		gl.numColumns = 1;

		return gl;
	}


	/**
	 * Creates the card group.
	 * @param parent.
	 * @return group.
	 */
	private Group createGroup(Composite parent) {

		return createGroup(parent, createGridData(), createGridLayout());
	}

	/**
	 * A new white Color is made for every card, and font_big becomes the group font.
	 */
	private Group createGroup(Composite parent, GridData gD, GridLayout gL) {
		Group group = new Group(parent, SWT.CENTER);
		group.setBackground(new Color(parent.getDisplay(), 255, 255, 255));
		group.setFont(font_big);

		
		group.setLayout(gL);
		
		group.setLayoutData(gD);
		
		return group;
	}

	/**
	 * Loads an image from the class path.
	 * @param path the path to the image
	 * @return the image, or null if it could not be loaded
	 */
	private Image loadImage(String path) {
		Image newImage = null;
		try {
			// A null device lets SWT use the current display; the path is resolved through this
			// class's class loader.
			newImage = new Image(null, HomeScreenForm.class.getClassLoader().getResourceAsStream(path));
		} catch (SWTException e) {
			LogUtils.log(MessageFormat.format("Unable to load {0}.", path), getClass().getName(), e);
		}

		return newImage;
	}

	private void createReportCard(Composite parent, User user) {
		Group group = createGroup(parent);
		String screenMsg = wrapText(Messages.getString("HomeScreenForm.Reports.Description"));
		group.addPaintListener(new CardPaintListener(font_bigger, font_normal, "Reports", screenMsg));
		// The event-tracking report appears only for users with neither data entry nor view-only
		// permission.
		if (permMan.userHasDataEntryPermission(user) != Boolean.TRUE && permMan.userHasViewOnlyPermission(user) != Boolean.TRUE) {
			createButton(group, "HomeScreenForm.Reports.EventTracking", SWT.BEGINNING, SWT.BOTTOM, false, true);
		}
		// The status report grabs spare height when data entry or view-only permission is present,
		// the case where event tracking is left out; the card title here is the fixed "Reports",
		// not a message.
		createButton(group, "HomeScreenForm.Reports.Assessments.ByStatus", SWT.BEGINNING, SWT.BOTTOM, false, (permMan.userHasDataEntryPermission(user) == true || permMan.userHasViewOnlyPermission(user) == true));

	}

	private void createUserGuideCard(Composite parent) {
		Group group = createGroup(parent);
		String msg = wrapText(Messages.getString("HomeScreenForm.UserGuide.Description"));
		group.addPaintListener(new CardPaintListener(font_bigger, font_normal, "User Guide", msg));
		// Centered under its description, and wired to UserGuideListener instead of the default
		// open-window listener.
		createButton(group, "HomeScreenForm.UserGuide", SWT.CENTER, SWT.BOTTOM, false, true, new UserGuideListener());
	}

	/**
	 * Returns a list of the buttons created for cards.
	 * @return btnControls - list of buttons
	 */
	protected List<Button> getButtonControls() {
		return btnControls;
	}

	public void setHomeScreenEditor(HomeScreenEditor homeScreenEditor) {
		this.hse = homeScreenEditor;		
	}

	/**
	 * Recursively determine the vertical offset of an element.
	 * @param parent the control that is scrolling
	 * @param element a control
	 * @return the vertical offset of the element
	 */
	private int calcOffset(ScrolledComposite parent, Control element) {
		// Sums the y positions of element and each ancestor up to parent, then adds parent's own
		// scroll origin; a control outside parent walks to the top and returns the sum without it.
		if (element == null) {
			return 0;
		}
		if (element == parent) {
			return parent.getOrigin().y;
		}
	
		int y = element.getBounds().y;
		// remove group frame calculations
		int buttonsSz = btnControls.size();
		// For the first three buttons in btnControls the button's own y is swapped for its group's
		// y, so their offset is measured from the card rather than the button inside it.
		if ((buttonsSz != 0 && element.equals(btnControls.get(0)))
				|| (buttonsSz > 1 && element.equals(btnControls.get(1)))
				|| (buttonsSz > 2 && element.equals(btnControls.get(2)))) {
			y = element.getParent().getBounds().y;
		}
		return y + calcOffset(parent, element.getParent());
	}

	/**
	 * Guarantees that the given element is revealed in a scrollable composite.
	 * @param element the Control to reveal
	 */	
	private void reveal(Button element) {
		if (element == null) {
			return;
		}
	
		ScrolledComposite scrollable = getScrolledParent(element);
		if (scrollable != null) {
			reveal(scrollable);
			Rectangle clientArea = scrollable.getClientArea();
			int offset = calcOffset(scrollable, element);
			Point origin = scrollable.getOrigin();
			int minY = origin.y;
			int maxY = minY + clientArea.height;
			// Scrolls only when the element's top lies outside the band from origin.y to origin.y
			// plus the client height; with origin 0, height 400 and offset 520 the origin moves to
			// 520, putting the element's top at the top of the view.
			if (minY > offset || maxY < offset) {
				scrollable.setOrigin(origin.x, offset);
			}
		}
	}

	private String wrapText(String string) {
		StringBuilder sb = new StringBuilder(string);
		int i = 0;
		// Each pass replaces the first space at least 40 characters past the last break with a CR
		// LF pair; with a space every 10 characters, the spaces at 49 and, after the one-character
		// shift, 90 become breaks. Text with no space past index 40 comes back unchanged.
		while ((i = sb.indexOf(" ", i + 40)) != -1) {
			sb.replace(i, i + 1, "\r\n");
		}

		return sb.toString();
	}

}
