/*
 * Turns a markup stream of cards into calls on a BrowserContext, dispatching start and end tags by
 * tag-name hash to build links, images, select lists with options, input fields, action elements
 * and event handlers. cardState marks whether parsing is inside the requested card, and most
 * handlers do nothing while it is -1. resourceId carries the id returned by context.addResource
 * from an opening tag to the params, setvars, options and nodes that follow, until an end tag
 * resets it. loadCard sets the card id, prepares the page and styles, then hands the stream to
 * parseStream. A stack of one-element counters counts text runs per block, so line breaks can
 * start a new block once the count reaches iterationLimit.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public final class CardParser extends TagHandler {

	/**
	 * Set from the value attribute of tag hash 110364485 by integer division by 10, so "25" gives
	 * 2; a missing or non-numeric value leaves it unchanged.
	 */
	public long timeout = -1;
	
	// counters
	private int optionCount = 0;
	
	// states
	private int cardState = -1;	
	private boolean anchorOpen = false;
	
	/**
	 * 0 means no open resource; options, params, setvars and nodes are attached to whatever id
	 * this holds when they arrive.
	 */
	private int resourceId = 0;
	private String cardId = null;
	/**
	 * Non-null only between the start and end of tag hash -1321546630, which lets param, do,
	 * setvar and back handling run even outside the card.
	 */
	private Object nestedMarker = null;

	// current lists
	private Vector options;
	private Hashtable cardVariables;
	private Hashtable fieldDefaults;
	/**
	 * Created lazily by addEvent, so it stays null until the first event of the selected card.
	 */
	public Vector events;
		
	private String anchorText = null;

	// current pointers
	private EventHandler pendingEvent = null;
	/**
	 * Event closed while an option was pending; it is stored as item[3] of that option's entry.
	 */
	private EventHandler optionEvent = null;

	// input stack data
	private boolean multiple;
	private boolean inSelect = false;
	private String selectName = null;
	private String selectValue = null;
	private String inputName = null;
	private String inputValue = null;
	/**
	 * True from an option start inside a select until the option end tag stores it into options.
	 */
	private boolean hasOption = false;
	
	private String doLabel = null;
	private boolean inDo = false;
	private String onPickScript = null;

	private String optionText = null;
	private String selectedValue = null;
	 
	/**
	 * Holds one int[1] counter per open block tag (hash 112); handleText increments the top one
	 * and flushCard zeroes it.
	 */
	private Stack iterationStack;
	/**
	 * Computed at card start as twice the number of font-height lines that fit in context.height,
	 * e.g. height 320 and font height 16 give 20 * 2 = 40.
	 */
	private int iterationLimit = Integer.MAX_VALUE;
		
	private static int[] handledTags;
	private static int[] bodyTags;
		
	private static CssRuleTree styleSheet;
	
	static {
		Static.regClass(4);
		cinitclone();
	}
	
	/**
	 * The shared default style sheet is built only while it is null, so later instances reuse the
	 * first one.
	 */
	public CardParser(BrowserContext context, Worker worker, Layout layout, Config config) {
		super(context, worker, layout, config);
		
		if (CardParser.styleSheet == null) {
			CardParser.styleSheet = new CssRuleTree();
			StringBuffer sb = new StringBuffer();
			sb.append("*{line-height:1.2}");
			sb.append("p {margin: 5px 0px}");
			sb.append("strong, b {font-weight:bold}");
			sb.append("u {text-decoration:underline}");
			sb.append("input,select,textarea {margin:2px 1px}");
			CardParser.styleSheet = new CssRuleTree();
			CardParser.styleSheet.parse(null, sb.toString(), 0);
		}
	}

	public final void handleStartTag(String tagName, int tagHash) {
		switch (tagHash) {
		case 112:
			// A fresh zero counter is pushed before flushCard so the new block counts its text
			// runs from zero; the end tag pops it.
			context.beginBlock(owner);
			context.pushScope();
			if (iterationStack == null) {
				iterationStack = new Stack();
			}
			int[] counter = new int[1];
			iterationStack.push(counter);
			flushCard();
			break;

		case 3304:
			// A submit is sent only at depth above zero and only inside the card, a nested region
			// or an open anchor, and it is tied to the current resourceId.
			if ((cardState != -1) || (nestedMarker != null) || anchorOpen) {
				if (depth() > 0) {
					String target = attr("href");
					target = Validator.resolveUrl(context.baseUrl, context.currentUrl, target);
			
					String gm = attr("method");
					String accCharset = attr("accept-charset");
					if (IoUtil.isEmpty(accCharset)) {
						accCharset = settings.acceptCharset;
					}
					// A method of "post", in any case, sends 1; any other or no method sends 0.
					boolean ov = gm != null && "post".equals(gm.toLowerCase());
					byte[] targetBytes = IoUtil.toBytes(target);
					byte[] charsetBytes = IoUtil.toBytes(accCharset);
					IoUtil.toBytes(null);
					context.submit(targetBytes, (byte) (ov ? 1 : 0), charsetBytes, resourceId);
				}
			}
			break;

		case 104387:
			if (cardState != -1) {
				if (depth() > 0) {
					String src = attr("src");
					if (!IoUtil.isEmpty(src)) {
						src = Validator.resolveUrl(context.baseUrl, src);
						String absoluteUrl = Validator.combine(context.currentUrl, src);
						String imgAlt = TextUtil.normalize(attr("alt"), 1, 0);
						int imageId;
						// Inside an open resource the image is registered against resourceId with
						// a one-byte placeholder; inside an open link (snapshot set) it is loaded
						// directly; otherwise it is wrapped in its own "img" tag.
						if (resourceId != 0) {
							// non-empty placeholder passed as the data container
							final byte[] RESOURCE_BYTES = new byte[1];
							context.beginBlock(owner); // register the owner scope
							imageId = context.loadImage(resourceId, RESOURCE_BYTES, null, IoUtil.toBytes(absoluteUrl), IoUtil.toBytes(imgAlt), false);
						} else if (snapshot != null) {
							context.beginBlock(owner);
							imageId = context.loadImage(IoUtil.toBytes(absoluteUrl), IoUtil.toBytes(imgAlt), null);
						} else {
							context.openTag("img", null);
							context.beginBlock(owner);
							imageId = context.loadImage(IoUtil.toBytes(absoluteUrl), IoUtil.toBytes(imgAlt), null);
							context.closeTag();
						}
						// The listener gets code 1 with the image id and the src resolved only
						// against baseUrl, not the combined absolute URL.
						if (listener != null) {
							listener.dispatch(new Object[]{new int[]{1, imageId}, src}, this);
						}
					}
				}
			}
			break;
		
		case 97:
			if (cardState != -1) {
				String href = attr("href");
				if (!IoUtil.isEmpty(href)) {
					href = Validator.resolveUrl(context.baseUrl, context.currentUrl, href);
					String callback = attr("confirm");
					context.openTag(href, callback);
					// A non-null snapshot records that this link opened a tag, which the end tag
					// checks before closing it.
					snapshot = context.snapshot();
				}
			}
			break;

		case -1010136971:
			if (cardState != -1) {
				String url = "";
				String value = null;

				String attrValue = attr("onpick");
				if (IoUtil.notEmpty(attrValue)) {
					url = Validator.resolveUrl(context.baseUrl, context.currentUrl, attrValue);
				}
				
				if (hasAttr("value")) {
					value = TextUtil.normalize(attr("value"), 1, 0);
				}

				// When the select has an iname but no name, the value becomes the 1-based
				// position, e.g. the third option gets "3", which the end handler compares with
				// inputValue.
				optionCount++;
				if (IoUtil.isEmpty(selectName) && IoUtil.notEmpty(inputName)) {
					value = String.valueOf(optionCount);
				}

				// Outside a select the computed value and onpick URL are dropped.
				if (inSelect) {
					hasOption = true;
					selectedValue = value;
					onPickScript = url;
				}
			}
			break;

		case -1413299531:
			if (cardState != -1) {
				anchorOpen = true;
				// Until the end tag, text arrives as anchorText instead of page text, and params
				// attach to this new resource.
				resourceId = context.addResource(IoUtil.toBytes("ext:"), 0, 0, null, null);
			}
			break;
			
		case 2009099354:
			if ((depth() > 0) && (cardState != -1 || nestedMarker != null)) {
				String name = attr("name");
				String val = TextUtil.normalize(attr("value"), 2, 0);
				if (resourceId != -1) {
					context.addParam(IoUtil.toBytes(name), null, IoUtil.toBytes(val), resourceId);
				}
			}
			break;

		case 1085444827:
			if (cardState != -1 || nestedMarker != null) {
				// Kind 1 makes later setvar tags write straight into BrowserContext.variables
				// instead of attaching to the resource.
				if (pendingEvent != null) {
					pendingEvent.kind = 1;
				}
			}
			break;

		case 3449395:
			emitBack();
			break;

		case 3338:
			context.beginBlock(owner);
			context.resetBlock();
			break;

		case 110364485:
			if (cardState != -1) {
				String time = attr("value");
				if (!IoUtil.isEmpty(time)) {
					try {
						timeout = Long.parseLong(time);
						timeout /= 10;
					} catch (NumberFormatException e) {
					}
				}
			}
			break;

		case 100358090:
			if (cardState != -1) {
				if (depth() > 0) {
					String name = attr("name");
					String value = attr("value");
					String type = attr("type");
					boolean disabled;
					if ("true".equals(attr("disabled"))) {
						disabled = true;
					} else {
						disabled = false;
					}
	
					// Used when no maxlength attribute is given.
					int maxLength = 8192;
					if (IoUtil.notEmpty(attr("maxlength"))) {
						maxLength = IoUtil.parseLength(attr("maxlength"));
					}
	
					String format = attr("format");
					int mode = 0;
					// Mode 2 applies when formats are not allowed and the format contains 'N'; a
					// password type later replaces it with 3 either way.
					if (!App.isFormatAllowed() && IoUtil.notEmpty(format) && format.indexOf('N') != -1) {			
						mode = 2;
					}
	
					String text = TextUtil.normalize(value, 1, 0);
					if (IoUtil.notEmpty(text)) {
						value = text;
					}
					// An empty value falls back to the global variable with the same name.
					if (IoUtil.isEmpty(value)) {
						value = IoUtil.orEmpty((String) BrowserContext.variables.get(name));
					}
					if ("password".equals(type)) {
						mode = 3;
					}
					// The session id is computed from pageUrl once; a keyed value stored under it
					// for this name overrides both the attribute and the global.
					if (context.formState.sessionId == 0) {
						context.formState.sessionId = TextUtil.computeId(context.pageUrl);
					}
					text = TextUtil.keyedValue(context.formState.sessionId, name);
					if (IoUtil.notEmpty(text)) {
						value = text;
					}
					
					context.beginBlock(owner);
					context.addInput(resourceId, name, null, value, null, context.font, 1, maxLength, -1, 1, mode, disabled);
	
					this.putVariable(name, value);
				}
			}
			break;
		
		case 3046160:
            // Each of the three timer and enter attributes, when present, is resolved against
            // baseUrl and registered as a resource; the timer passes 0 as third argument, the
            // enter events -1.
            final EventHandler[] cardEvents = new EventHandler[3];
            String value;
            if (IoUtil.notEmpty(value = attr("ontimer"))) {
                cardEvents[0] = new EventHandler("ontimer");
                value = Validator.resolveUrl(context.baseUrl, value);
                cardEvents[0].target = context.addResource(IoUtil.toBytes(value), 0, 0, IoUtil.toBytes(settings.acceptCharset), null);
            }
            if (IoUtil.notEmpty(value = attr("onenterforward"))) {
                cardEvents[1] = new EventHandler("onenterforward");
                value = Validator.resolveUrl(context.baseUrl, value);
                cardEvents[1].target = context.addResource(IoUtil.toBytes(value), 0, -1, IoUtil.toBytes(settings.acceptCharset), null);
            }
            if (IoUtil.notEmpty(value = attr("onenterbackward"))) {
                cardEvents[2] = new EventHandler("onenterbackward");
                value = Validator.resolveUrl(context.baseUrl, value);
                cardEvents[2].target = context.addResource(IoUtil.toBytes(value), 0, -1, IoUtil.toBytes(settings.acceptCharset), null);
            }

            String currentId = attr("id");
            final String cardTitle = attr("title");

			// A card whose id does not match keeps cardState at -1, so its contents are skipped,
			// although its title is still set.
			if (this.cardId == null || this.cardId.equals(currentId)) {
				cardState = 1;
			}
			
			context.setTitle(cardTitle);

            // addEvent drops the events when the card was not selected; the slots are cleared
            // either way.
            for (int i = 0; i < cardEvents.length; i++) {
                final EventHandler e = cardEvents[i];
                if (e != null) {
                    this.addEvent(e);
                }
                cardEvents[i] = null;
            }
            
            int iterationLimit = IoUtil.heightOf(context.font);
            this.iterationLimit = context.height / iterationLimit;
            this.iterationLimit <<= 1;
            break;
                        
		case 3211:
			if (depth() > 0) {
				if (cardState != -1 || nestedMarker != null) {
					// The label falls back to the type attribute; type "refresh" gets an
					// "ext:refresh" resource, any other type "ext:".
					String doLabel = null;
					final String doType = attr("type");
		            if (hasAttr("label")) {
		                doLabel = attr("label");
		            }
					if (doLabel == null) {
						doLabel = doType;
					}
					this.inDo = true;
					this.doLabel = doLabel;
	
					String href = "ext:";
					
					if ("refresh".equals(doType)) {
						href = "ext:refresh";
					}
					this.resourceId = context.addResource(IoUtil.toBytes(href), 0, 0, null, null);
				}
			}
			break;

		case -1321546630:
			this.nestedMarker = new Object();
			break;

		case -905767035:
			handleSetvar();
			break;

		case 98:
		case 3198432:
		case -891980137:
			break;

		case 3152:
			if (cardState != -1) {
				// Pending anchor text is emitted before the line break so it stays ahead of it.
				if (resourceId != -1) {
					flushAnchor();
				}
				context.lineBreak();
				// start a new block once the current one holds too many lines
				if (iterationStack != null && !iterationStack.empty()
						&& ((int[]) iterationStack.peek())[0] >= this.iterationLimit) {
					// With a limit of 40, the break that follows the 40th counted text run closes
					// the scope and starts a new block with a zeroed counter.
					context.popScope();
					flushCard();
				}
			}
			break;

		case -906021636:
			handleInput();
			break;

		case -1320208357:
			if (cardState != -1) {
				String type = attr("type");

				// Without a type no resource or event is created.
				if (type == null || type.length() == 0) {
					break;
				}
	
				resourceId = context.addResource(IoUtil.toBytes("ext:"), 0, 0, null, null);
				// Held until the end tag; setvar and tag hash 1085444827 act on it in the
				// meantime.
				pendingEvent = new EventHandler(type);
			}
			break;

		}
	}

	public final void handleEndTag(String tagName, int tagHash) {
		switch (tagHash) {
		case -1413299531:
			if (cardState == -1) {
				break;
			}
			// handle anchor text
			if (anchorOpen) {
				// resourceId returns to 0 so later params do not attach to the closed anchor.
				flushAnchor();
				anchorOpen = false;
				resourceId = 0;
			}
			break;

		case -1010136971:
			if (cardState == -1) {
				break;
			}

			// An option with no text is stored with an empty string.
			if (optionText == null) optionText = "";

			boolean selected = false;

			// finalize current
			if (hasOption) { // flush any pending option
				// Number of options already stored, so peek + 1 is this option's 1-based position.
				int peek = options.size();
				// A single select matches on value; otherwise the position is compared with
				// ivalue, e.g. ivalue "2" selects the second option (peek 1), and an empty
				// selectValue then adopts this option's value.
				if (!multiple && selectedValue != null && selectedValue.equals(selectValue)) {
					selected = true;
				} else if (Integer.toString(peek + 1).equals(inputValue)){ 
					selected = true;
					if (IoUtil.isEmpty(selectValue)) {
						selectValue = selectedValue;
					}
				}

				// An option without a value uses its text as the value.
				if (selectedValue == null && optionText != null) {
					selectedValue = optionText;
				}

				Object[] item = new Object[4];
				item[0] = optionText;
				item[1] = IoUtil.toBytes(selectedValue);
				item[2] = onPickScript;
				item[3] = optionEvent;

				options.addElement(item);

				hasOption = false;
			}

			// The pending fields are cleared after sending so the next option starts empty.
			context.addOption(resourceId, IoUtil.toBytes(optionText), IoUtil.toBytes(selectedValue), IoUtil.toBytes(onPickScript), selected);

			optionText = null;
			selectedValue = null;
			onPickScript = null;
			optionEvent = null;

			break;

		case -905767035:
		case 3152:
		case 3198432:
		case 2009099354:
		case -891980137:
		case 1085444827:
		case 100358090:
		case 3304:
		case 3449395:
		case 3338:
		case 98:
		case 104387:
			break;

		case 97:
			// Only a link whose start tag opened one (it then set the snapshot) is closed.
			if (cardState != -1 && snapshot != null) {
				context.closeTag();
				snapshot = null;
			}
			break;

		case -906021636:
			// end of select block

			if (cardState == -1) {
				break;
			}
			context.endSelect(resourceId);

			// make sure the variables are initialized
			if (IoUtil.notEmpty(inputName) && IoUtil.notEmpty(inputValue)) {
				// After the select closes, iname and name are stored as globals with their initial
				// values, each only when both parts are non-empty.
				BrowserContext.variables.put(inputName, inputValue);
			}

			if (IoUtil.notEmpty(selectName) && IoUtil.notEmpty(selectValue)) {
				BrowserContext.variables.put(selectName, selectValue);
			}

			hasOption = false;
			inSelect = false;
			options = null;
			selectName = null;
			selectValue = null;
			inputName = null;
			inputValue = null;
			optionCount = 0;

			break;

		case -1321546630:
			context.resetBlock();
			// clear the nested tag flag
			nestedMarker = null;
			break;

		case 3211:
			if (cardState == -1 && nestedMarker == null) {
				break;
			}
			// emit the pending do element
			if (inDo) {
				// The node is emitted with its label only when a do start set inDo; resourceId is
				// then released.
				context.addNode(resourceId, "wml:do", doLabel, context.font);
			}
			inDo = false;
			resourceId = 0;
			break;

		case 112:
			// Pops two scopes and the counter pushed by the matching start tag.
			context.popScope();
			context.popScope();
			if (iterationStack != null && !iterationStack.empty()) {
				iterationStack.pop();
			}
			break;

		case -1320208357:
			if (cardState != -1 && pendingEvent != null) {
				// Inside a pending option the event is attached to it and resourceId stays;
				// otherwise, with a resource open, the event joins the card's events and
				// resourceId returns to 0.
				if (hasOption) {
					// the event belongs to the pending option
					pendingEvent.target = resourceId;
					optionEvent = pendingEvent;
				} else if (resourceId != 0) {
					// flush any pending event
					pendingEvent.target = resourceId;
					resourceId = 0;
					addEvent(pendingEvent);
				}
				pendingEvent = null;
			}

			break;

		case 3046160:
			if (cardState != -1) {
				// Leaving the selected card sets cardState back to -1 and flags reloadNeeded.
				cardState = -1;
				reloadNeeded = true;
			}
			break;

		}
	}
		
	/**
	 * Uses the listener's navigation URL when set, else "ext:back", and sends it against
	 * resourceId only while an event, anchor or do element is open.
	 */
	private final void emitBack() {
		if (cardState == -1 && nestedMarker == null) {
			return;
		}

		String backUrl = null;
		if (listener != null) {
			if (listener.navState != null && listener.navState.url != null) {
				if (!Validator.isUnset(listener.navState.url)) {
					backUrl = listener.navState.url;
				}
			}					
		}
		
		if (IoUtil.isEmpty(backUrl)) {
			backUrl = "ext:back";
		}

		if (pendingEvent != null || anchorOpen || inDo) {
			context.navigateBack(IoUtil.toBytes(backUrl), 0, null, resourceId);
		}		
		
	}
		
	/**
	 * name wins over iname as the select's variable name; the variable is declared empty, the
	 * iname default is recorded, and the options list is rebuilt.
	 */
	private final void handleInput() {
		if (cardState == -1) {
			return;
		}

		this.inSelect = true;

		final String name = attr("name");
		final String value = attr("value");
		final String iname = attr("iname");
		final String ivalue = attr("ivalue");

		String multipleAttr = attr("multiple");
		boolean multiple = false;

		if (multipleAttr != null && "true".equals(multipleAttr.toLowerCase())) {
			multiple = true;
		}

		String normalizedValue = TextUtil.normalize(value, 1, 0);
		String normalizedIvalue = TextUtil.normalize(ivalue, 1, 0);

		String initializedVar = "";
		if (name != null) {
			initializedVar = name;
		} else if (iname != null) {
			initializedVar = iname;
		}

		this.selectName = initializedVar;
		this.selectValue = normalizedValue;
		this.inputName = iname;
		this.inputValue = normalizedIvalue;
		this.multiple = multiple;

		if (this.options != null) {
			this.options.removeAllElements();
			this.options = null;
		}
		
		this.options = new Vector();
		this.putVariable(initializedVar, "");

		if (IoUtil.notEmpty(iname)) {
			if (normalizedIvalue == null || normalizedIvalue.length() == 0) {
				normalizedIvalue = "";
			}
			putFieldDefault(iname, normalizedIvalue);
		}

		context.beginBlock(owner);
		
		// When name is present but empty, iname is used for the select instead, e.g. name "" with
		// iname "x" gives "x".
		if (IoUtil.isEmpty(initializedVar) && IoUtil.notEmpty(this.inputName)) {
			initializedVar = this.inputName;
		}
		context.addSelect(this.resourceId, initializedVar, context.font, multiple);
	}

	/**
	 * Runs only at depth above zero and inside the card, a nested region or a do element; the
	 * normalized value replaces the raw one when non-empty.
	 */
	private final void handleSetvar() {
		if (depth() <= 0) {
			return;
		}                
		
		if (cardState == -1 && nestedMarker == null && !inDo) {
			return;
		}
		final String name = attr("name");
		String value = attr("value");
		String text = TextUtil.normalize(value, 1, 0);
		if (IoUtil.notEmpty(text)) {
			value = text;
		}
		if (pendingEvent != null && pendingEvent.kind == 1) {
			BrowserContext.variables.put(name, value);
		} else if (resourceId != -1) {
			context.addSetVar(resourceId, IoUtil.toBytes(name), IoUtil.toBytes(value));
		}
	}

	/**
	 * Emits only non-empty text and clears it, so a second call adds nothing.
	 */
	private void flushAnchor() {
		if (!anchorOpen) {
			return;
		}
		if (IoUtil.notEmpty(this.anchorText)) {
			context.addNode(resourceId, "wml:anchor", anchorText, context.font);
			this.anchorText = null;
		}
	}
		
	/**
	 * Events are dropped outside the selected card.
	 */
	private void addEvent(EventHandler event) {
		if (cardState == -1) {
			return;
		}
		if (this.events == null) {
			this.events = new Vector();
		}
		
		// put callbacks to events vector
		events.addElement(event);
	}

	/**
	 * Stores only inside the selected card; the table is created on first use.
	 */
	private void putVariable(String key, String value) {
		if (cardState == -1) {
			return;
		}
		if (this.cardVariables == null) {
			this.cardVariables = new Hashtable();
		}
		cardVariables.put(key, value);
	}

	/**
	 * Stores only inside the selected card; the table is created on first use.
	 */
	private void putFieldDefault(String name, String value) {
		if (cardState == -1) {
			return;
		}
		if (fieldDefaults == null) {
			fieldDefaults = new Hashtable();
		}
		fieldDefaults.put(name, value);
	}
	
	/**
	 * Adds and commits an empty block owned by owner, then zeroes the top counter so the limit
	 * check starts again.
	 */
	private void flushCard() {
		Block block = new Block();
		block.setOwner(owner);
		context.addBlock(block);
		context.commitBlock();

		// reset the iteration counter
		if (iterationStack != null && !iterationStack.empty()) {
			int[] counter = (int[]) iterationStack.peek();			
			counter[0] = 0;
		}		
	}

	/**
	 * Inside a select the text becomes the option text, with the last run winning; inside an open
	 * anchor it becomes the anchor text; otherwise it is appended and counted.
	 */
	public final void handleText(String text) {
		if (cardState == -1) {
			return;
		}
		if (IoUtil.isEmpty(text)) {
			return;
		}
		
		text = TextUtil.normalize(text, 1, 0);

		if (inSelect) {
			optionText = text;
			return;
		}

		// handle any hanging anchor text
		if (anchorOpen) {
			anchorText = text;
			return;
		}
				
		this.context.beginBlock(owner);
		this.context.appendText(text.toCharArray());
	
		if (iterationStack != null && !iterationStack.empty()) {
			int[] counter = (int[]) iterationStack.peek();			
			counter[0]++;
		}		
		this.emitText(text);		
	}
		
	/**
	 * Clears per-page tables, the iteration stack, pending select, option and event state, the
	 * listener and the card id.
	 */
	public final void reset() {
		super.reset();
		if (cardVariables != null) {
			cardVariables.clear();
		}
		cardVariables = null;
		if (fieldDefaults != null) {
			fieldDefaults.clear();
		}
		if (iterationStack != null) {
			iterationStack.removeAllElements();
			iterationStack = null;
		}		
		fieldDefaults = null;
		events = null;
		pendingEvent = null;
		nestedMarker = null;
		selectValue = null;
		selectName = null;
		inputValue = null;
		inputName = null;
		selectedValue = null;
		optionText = null;
		onPickScript = null;
		listener = null;
		cardId = null;
		doLabel = null;
		anchorText = null;
	}
	
	/**
	 * Font size 16 maps to "large", 0 to "medium" and any other size to "small" in the card rule
	 * applied on top of the default sheet.
	 */
	public final void loadCard(InputStream in, String id) {
		cardId = id;
		if (listener != null) {
			listener.clear();
			context.clearPage();
		}
		context.startPage();
		StringBuffer sb = new StringBuffer();
		sb.append("card {font-size:");
		int siz = IoUtil.asFont(IoUtil.defaultFont()).getSize();
		if (siz == 16) {
			sb.append("large");
		} else if (siz == 0) {
			sb.append("medium");
		} else {
			sb.append("small");
		}
		sb.append("}");
		
		this.applyStyles(styleSheet, handledTags, sb.toString());
		this.activeTags = bodyTags;
		this.parseStream(in);
	}

	/**
	 * Called from the static initializer to set the tag tables; clears nulls them again.
	 */
	public static void cinitclone() {
		styleSheet = null;
		handledTags = new int[]{
				117846,
				3347973,
				-1321546630,
				110364485,
				3198432,
				3152,
				-905767035,
				2009099354
		};
		bodyTags = new int[] {
				3046160,
				112
		};
	}

	public static void clears() {
		styleSheet = null;
		handledTags = null;
		bodyTags = null;
	}

}
