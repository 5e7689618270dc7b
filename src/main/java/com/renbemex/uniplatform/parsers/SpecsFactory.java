/*
 * Turns an XML form description into view specs. getSpecs reads the stream as UTF-8, and doParser
 * pulls events, choosing the view parser either from the root element's name or from the text of a
 * class element. It then forwards later elements to that parser, with switch and case elements
 * filtering which ones are forwarded based on page variable values. The chosen parser's
 * initialized specs are returned with the view name set, and any failure is rethrown as a
 * ParserException naming the form descriptor. getDefaultSpecs gives a fixed fallback form with a
 * single Exit action.
 */
package com.renbemex.uniplatform.parsers;

import com.renbemex.uniplatform.IApplicationCore;
import com.renbemex.uniplatform.ILog;
import com.renbemex.uniplatform.LogFactory;
import com.renbemex.uniplatform.MobileException;
import com.renbemex.uniplatform.navigation.PageVariableCollection;
import com.renbemex.uniplatform.specs.BaseSpecs;
import com.renbemex.uniplatform.specs.ImageListSpecs;
import com.renbemex.uniplatform.specs.MenuDetail;
import com.renbemex.uniplatform.utils.Justification;
import com.renbemex.uniplatform.utils.StringUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

public class SpecsFactory implements ISpecsFactory {

	private static final ILog LOG = LogFactory.getLog(SpecsFactory.class.getSimpleName());

	private static final String ELEM_CLASS = "class";

	private IApplicationCore applicationCore = null;

	private Hashtable classMap = null;

	public SpecsFactory(final IApplicationCore applicationCore) {
		this.applicationCore = applicationCore;
		// Maps the view names that may appear as a root element or as class text to parser
		// classes; each is created by reflection, so it needs an accessible no-argument
		// constructor.
		classMap = new Hashtable();
		classMap.put("ImageListView", ImageListParser.class);
		classMap.put("ListView", ListViewParser.class);
		classMap.put("ColListView", ColListViewParser.class);
		classMap.put("ImageScrollView", ImageScrollParser.class);
		classMap.put("TextView", TextViewParser.class);
		classMap.put("SnippetView", SnippetViewParser.class);
		classMap.put("UpdateView", UpdateParser.class);
		classMap.put("UIView", UIParser.class);
		classMap.put("AppSelectView", AppSelectViewParser.class);
		classMap.put("BSView", BigScrollParser.class);
		classMap.put("BSColView", BigScrollColListViewParser.class);
	}

	/**
	 * Create a view parser based on the form elements.
	 * 
	 * @param currentView
	 * @param formDescriptor
	 * @param argVals
	 * @param attrs
	 * @return the parser data, without a parser if the view is unknown
	 */
	private ParserData createViewParser(final String currentView,
			final String formDescriptor, final Vector argVals,
			final AttributesImpl attrs) {
		ParserData parserData = new ParserData();
		BaseParser parser = null;
		// An unknown view leaves the parser null, which makes getSpecs fail when it asks for the
		// specs.
		if (classMap.containsKey(currentView)) {
			Class parserClass = (Class) classMap.get(currentView);
			LOG.debug("Found class name from classmap: " + parserClass);
			try {
				parser = (BaseParser) parserClass.newInstance();
				parser.setApplicationCore(getApplicationCore());
				parser.setFormDescriptor(formDescriptor);
				parser.setArgVals(argVals);
				// A trackingId attribute on the root element wins; otherwise the form descriptor
				// is used. A class element passes null attributes, so it always uses the
				// descriptor.
				String trackingId = attrs == null ? null : attrs.getValue("trackingId");
				parser
						.setTrackingId(StringUtils.isBlank(trackingId) ? formDescriptor
								: trackingId);
				parserData.parser = parser;
				parserData.currentView = currentView;
			} catch (Throwable t) {
				throw new MobileException(t);
			}
		}
		return parserData;
	}

	/**
	 * doParser goes through the elements, creates the view parser from the
	 * first element (or the class element) and passes the remaining elements
	 * to it, skipping those inside switch blocks whose case does not match
	 * the page variable.
	 * 
	 * @param parser
	 * @param formDescriptor
	 * @param argVals
	 * @return the parser data of the view
	 * @throws Exception
	 */
	private ParserData doParser(final KXmlParser parser,
			final String formDescriptor, final Vector argVals) throws Exception {

		int eventType;

		boolean traverseElement = false;
		String elementName = null;
		String pageVariableName = null;

		PageVariableCollection instance = PageVariableCollection.getInstance();

		eventType = parser.getEventType();
		BaseParser innerParser = null;
		String elementText = "";

		boolean inCase = false;
		ParserData parserData = null;

		boolean firstElement = true;

		String trackingSuffix = null;
		while (eventType != XmlPullParser.END_DOCUMENT) {

			String name = null;

			if (eventType == XmlPullParser.START_TAG) {
				elementText = "";
				name = parser.getName();
				int count = parser.getAttributeCount();
				AttributesImpl attrs = new AttributesImpl();

				if (count > 0) {
					for (int i = 0; i < count; i++) {
						attrs.addAttribute(parser.getAttributeName(i), parser
								.getAttributeValue(i), parser
								.getAttributeType(i));
					}
				}

				// the switch elements for variable monitoring
				if (innerParser != null) {

					if ("switch".equalsIgnoreCase(name)) {
						// The first attribute names the page variable; only a name starting with
						// '!' turns on filtering, and a name with "startup.xml" right after its
						// first character turns it off again.
						pageVariableName = attrs.getValue(0);
						if (StringUtils.isNotBlank(pageVariableName)
								&& pageVariableName.indexOf('!') == 0) {
							traverseElement = true;
						} else {
							traverseElement = false;
						}
						if (pageVariableName.indexOf("startup.xml") == 1) {
							traverseElement = false;
						}
						if (traverseElement) {
							// Example: "!lang-home" gives variable "lang" and suffix "home";
							// without a '-' the name keeps its '!' and the previous suffix stays.
							int index = pageVariableName.lastIndexOf('-');
							if (index > 0) {
								trackingSuffix = pageVariableName
										.substring(index + 1);
								pageVariableName = pageVariableName.substring(
										1, index);
							}
						}
					} else if ("case".equalsIgnoreCase(name)) {
						String action = attrs.getValue(0);
						String value = attrs.getValue(1);
						// The first two attributes are the action and the value, evaluated against
						// the page variable.
						inCase = instance.getValue(pageVariableName)
								.evaluate(action, value, trackingSuffix);
					} else {
						// Outside a filtering switch every element is forwarded; inside one, only
						// elements within a matching case are forwarded.
						if (!traverseElement || inCase) {
							innerParser.startElement(name, attrs);
						}
					}

				} else {
					// Only the very first start tag can pick the view by name, since firstElement
					// is cleared after any start tag; a formDescription root leaves the choice to
					// a class element.
					if (!name.equalsIgnoreCase("formDescription") && firstElement) {
						parserData = createViewParser(name, formDescriptor,
									argVals, attrs);
						innerParser = parserData.parser;
					}
				}

				firstElement = false;

			}
			if (eventType == XmlPullParser.TEXT) {
				// Text is reset at each start tag, so an end tag receives the trimmed text seen
				// since the latest start tag, which may belong to a child element.
				elementText = parser.getText().trim();
			}

			if (eventType == XmlPullParser.END_TAG) {
				name = parser.getName();
				if (innerParser == null) {
					// Example: a formDescription root holding a class element with text ListView
					// picks ListViewParser when that class element ends.
					if (ELEM_CLASS.equalsIgnoreCase(name)) {
						parserData = createViewParser(elementText,
								formDescriptor, argVals, null);
						innerParser = parserData.parser;
					}
				} else {

					// the switch elements for variable monitoring
					if ("switch".equalsIgnoreCase(name)) {
						traverseElement = false;
					} else if ("case".equalsIgnoreCase(name)) {
						inCase = false;
					} else {
						if (!traverseElement || inCase) {
							innerParser.endElement(name, elementText);
						}
					}
				}
			}

			eventType = parser.next();

		}
		return parserData;
	}

	protected IApplicationCore getApplicationCore() {
		return this.applicationCore;
	};

	public BaseSpecs getDefaultSpecs() {
		ImageListSpecs imageListSpec = new ImageListSpecs();
		imageListSpec.addListItem("Exit", getApplicationCore()
				.getExitOperation(), true, null);
		// White background with black text.
		imageListSpec.setBgColor(0xffffff);
		imageListSpec.setTextColor(0x000000);
		imageListSpec.setButton(new MenuDetail("Exit", getApplicationCore()
				.getExitOperation()));
		imageListSpec.setFormDescriptor("");
		imageListSpec.setTitle("MobileOn Default Form");
		imageListSpec.setViewName("ImageListView");
		imageListSpec.setImagePath("mo_default.gif");
		imageListSpec
				.setImageJustification(Justification.Horizontal.HCENTER, Justification.Vertical.VCENTER);

		return imageListSpec;
	}

	public BaseSpecs getSpecs(final InputStream stream,
			final Vector requiredArgValCollection, final String formDescriptor) {
		try {
			KXmlParser parser = new KXmlParser();
			parser.setInput(new InputStreamReader(stream, "UTF-8"));

			ParserData parserData = doParser(parser, formDescriptor,
					requiredArgValCollection);
			BaseSpecs specs = parserData.parser.getInitializedSpecs();
			specs.setViewName(parserData.currentView);
			return specs;
		} catch (Throwable e) {
			throw new ParserException(
					("Error parsing the spec with description: "+formDescriptor), e);
		}
	}

	/**
	 * Pairs the chosen parser with the view name used to select it; when no view element is found
	 * at all, doParser returns null instead.
	 */
	public class ParserData {
		BaseParser parser;
		String currentView;
	}
}
