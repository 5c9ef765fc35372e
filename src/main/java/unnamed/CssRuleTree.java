/*
 * Turns CSS text into a tree of rule nodes, then walks that tree for each element to find the
 * declarations that apply to it. parse reads tokens from CssTokenizer and skips @media blocks that
 * are not for screen, all or handheld. For each comma-separated selector, parseSelector walks down
 * from the root node, creating nodes as it goes: one per element name, pseudo name, attribute,
 * class or id test, and one per combinator. At the last node it stores a ContentBlock, which parse
 * then fills from the rule's declaration block. collect runs later, once per element: it merges
 * the declarations of each reached node into a vector ordered by compareTo, descends into subtrees
 * whose tests the element's attributes pass, and appends any child-combinator and other-combinator
 * subtrees to the caller's vectors. resolveUrl is a standalone URL-joining helper.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** Hierarchical CSS rule store, walked for each element to collect the
  * rules that apply to it.
  */
public final class CssRuleTree {

    /**
     * Maps a pseudo name, kept exactly as written and not lowercased, to its subtree; collect
     * looks it up only when a non-empty pseudoName is passed.
     */
    private Hashtable pseudoRules;
    /** Kinds are 0x07 attribute present, 0x08 id or attribute equals,
      * 0x09 class or attribute word match, 0x0a attribute equals or starts with value and dash
      */
    private StringBuffer kinds;
    /**
     * Parallel to kinds: entry i holds the attribute name tested by kinds.charAt(i).
     */
    private Vector keys;
    /**
     * Parallel to kinds: for kind 7 the entry is a CssRuleTree; for the other kinds it is a
     * Hashtable from attribute value to CssRuleTree.
     */
    private Vector values;
    /** For child-selector rules. */
    private CssRuleTree childRules;
    /** For rules after a combinator other than '>'. */
    private CssRuleTree siblingRules;

    /** Declarations terminating at this node. */
    private Vector declarations;

    /**
     * Keys are lowercased by parseSelector, but collect looks up elementName unchanged, so a name
     * passed in upper case finds no rules.
     */
    private Hashtable elementRules;


    /** Parses the rules from cssText. */
    public final CssRuleTree parse(String baseUrl, String cssText, int order) {
        long start = System.currentTimeMillis();
        CssTokenizer cssTok = new CssTokenizer(baseUrl, cssText);
        // Counts rules and @import entries in this text; each selector is tagged with order * 1000
        // + sourceIndex, so the third rule of a sheet with order 2 gets name 2002.
        int sourceIndex = 0;
        while(cssTok.token != -1) {
            if(cssTok.token == -3) { // at-rule
                if("media".equals(cssTok.text)) {
                    cssTok.next(false);
                    boolean forScreen = false;
                    do {
                        if(cssTok.token != ',') {
                            String s;
                            // The flag is set if any non-comma token before '{' is blank or null,
                            // or contains "all", "screen" or "handheld" in lower case; "print,
                            // screen" sets it, "print" alone does not.
                            forScreen |= (s = cssTok.text) == null || s.trim().length() == 0 ||
                                    (s = s.toLowerCase()).indexOf("all") != -1 ||
                                    s.indexOf("screen") != -1 ||
                                    s.indexOf("handheld") != -1;
                        }
                        cssTok.next(false);
                    } while(cssTok.token != '{' && cssTok.token != -1);
                    // Steps past '{'. For a screen block, nothing else is done here: its inner
                    // rules are parsed as top-level rules, and its closing '}' is later dropped by
                    // case '}'.
                    cssTok.next(false);
                    if(!forScreen) {
                        // quickly skip past the whole block
                        int nested = 1;
                        do {
                            switch(cssTok.token) {
                            case -1:
                                return this;
                            case '{':
                                nested++;
                                break;
                            case '}':
                                nested--;
                            }
                            cssTok.next(false);
                        } while(nested > 0);
                    }
                    continue;
                }
                else if("import".equals(cssTok.text)) {
                    cssTok.next(false);
                    // Two tokens are skipped before the text up to ';' is gathered; the ';' itself
                    // is consumed after the loop.
                    cssTok.next(false);
                    StringBuffer url = new StringBuffer();
                    while(cssTok.token != ';' &&
                            cssTok.token != -1) {
                        url.append(cssTok.text);
                        cssTok.next(false);
                    }
                    cssTok.next(false);
                    // An @import uses up a sourceIndex, so later rules keep distinct tags.
                    sourceIndex++;
                    continue;
                }
                else new StringBuffer().append("unsupported @").append(cssTok.text);
                // For any other at-rule only its keyword is skipped, and the tokens after it are
                // read as ordinary input.
                cssTok.next(false);
                continue;
            }
            switch(cssTok.token) {

            case '}':
                cssTok.next(false);
                continue;

            case -19:
            case -20:
                cssTok.next(false);
                continue;
            }

            // Each comma-separated selector gets its own ContentBlock; an invalid one yields null
            // and receives no properties.
            Vector selectors = new Vector();
            selectors.addElement(parseSelector(cssTok));
            while(cssTok.token == ',') {
                cssTok.next(false);
                selectors.addElement(parseSelector(cssTok));
            }
            // The declarations are parsed once and merged into every selector; without a '{' the
            // merged block stays empty.
            ContentBlock properties = new ContentBlock();
            if(cssTok.token == '{') {
                cssTok.next(false);
                properties.parse(cssTok);
            }
            for(int i = 0; i < selectors.size(); i++) {
                ContentBlock selector = (ContentBlock) selectors.elementAt(i);
                if(selector != null) {
                    selector.name = order * 1000 + sourceIndex; // just to identify where it came from
                    selector.mergeFrom(properties);
                }
            }
            // Consumes the token that ends the declaration block.
            cssTok.next(false);
            sourceIndex++;
        }
        parseTime += (System.currentTimeMillis() - start);
        sourceLength += cssText.length();

        if(sources == null) sources = new StringBuffer();
        sources.append(baseUrl).append(',');

        return this;
    }
    private int sourceLength;
    private long parseTime;
    private StringBuffer sources;

    /**
     * Builds or reuses the node path for one selector and adds up a weight: +1 for an element name
     * or a first-line, first-letter, before or after pseudo; +100 for a class, a valued attribute
     * test or any other pseudo; +10000 for an id. An attribute test with no value and '*' add
     * nothing. For example, "div.note a:hover" gives 1 + 100 + 1 + 100 = 202.
     */
    private ContentBlock parseSelector(CssTokenizer cssTok) {
        boolean abort = false;
        int order = 0;
        CssRuleTree activeNode = this;
        selectorParse:
        do {
            String value;
            switch(cssTok.token) {

            case -2: // identifier
                if(activeNode.elementRules == null)
                    activeNode.elementRules = new Hashtable();
                activeNode = getOrCreate(activeNode.elementRules, cssTok.text.toLowerCase());
                order++;
                cssTok.next(true);
                continue;

            case ':':
                cssTok.next(false);
                // abort is set when no identifier follows ':', but a node is still created; the
                // selector is discarded at the end.
                abort = cssTok.token != -2;
                if(activeNode.pseudoRules == null)
                    activeNode.pseudoRules = new Hashtable();
                activeNode = getOrCreate(activeNode.pseudoRules, cssTok.text);
                if("first-line".equals(cssTok.text) || "first-letter".equals(cssTok.text) ||
                        "before".equals(cssTok.text) || "after".equals(cssTok.text)) {
                    order += 1;
                }
                else order += 100;
                cssTok.next(true);
                continue;

            // A combinator just before '{' or ',' or the end is ignored. If '>' follows, the path
            // continues in childRules; otherwise it continues in siblingRules without consuming
            // the next token, which starts the next compound selector.
            case -14: // combinator
                cssTok.next(false);
                if(cssTok.token == '{' || cssTok.token == ',' || cssTok.token == -1)
                    break selectorParse;
                if(cssTok.token == '>') {
                    if(activeNode.childRules == null)
                        activeNode.childRules = new CssRuleTree();
                    activeNode = activeNode.childRules;
                    cssTok.next(false);
                    continue;
                }
                if(activeNode.siblingRules == null)
                    activeNode.siblingRules = new CssRuleTree();
                activeNode = activeNode.siblingRules;
                continue;

            case '*':
                cssTok.next(true);
                continue;

            case '>':
                if(activeNode.childRules == null)
                    activeNode.childRules = new CssRuleTree();
                activeNode = activeNode.childRules;
                cssTok.next(false);
                continue;

            case '.':
                cssTok.next(false);
                abort = cssTok.token != -2;
                activeNode = activeNode.childFor((char) 9, "class", cssTok.text);
                order += 100;
                cssTok.next(true);
                continue;

            case -6: // id
                // An id always goes through childFor with kind 8, so it is matched by exact value
                // against the element's "id" attribute.
                activeNode = activeNode.childFor((char) 8, "id", cssTok.text);
                order += 10000;
                cssTok.next(true);
                continue;

            case '[':
                cssTok.next(false);
                String attrName = cssTok.text.toLowerCase();
                // Kind 7 tests only that the attribute is present; '=' gives 8, token -17 gives 9,
                // token -18 gives 10, and any other operator aborts the selector.
                char kind = 7;
                cssTok.next(false);
                if(cssTok.token == ']') {
                    value = null;
                }
                else {
                    switch(cssTok.token) {
                    case -18:
                        kind = 10;
                        break;
                    case -17:
                        kind = 9;
                        break;
                    case '=':
                        kind = 8;
                        break;
                    default:
                        abort = true;
                        break selectorParse;
                    }
                    cssTok.next(false);
                    // The value must be a -4 token; anything else aborts.
                    if(cssTok.token != -4) { // quoted value
                        abort = true;
                        break selectorParse;
                    }
                    value = cssTok.text;
                    cssTok.next(false);
                    order += 100;
                }
                // For a bare [attr] the value is null, and childFor stores a single subtree
                // instead of a value map.
                activeNode = activeNode.childFor(kind, attrName, value);

                cssTok.next(true);
                continue;

            default:
                break selectorParse;

            }
        } while(true);

        // if valid rule, then return content block,
        // otherwise waste this rule and read the next
        if(!abort && (cssTok.token == ',' || cssTok.token == '{')) {
            // A selector is kept only when parsing ended at ',' or '{' without an abort; its
            // ContentBlock is appended to the end node's declarations together with its weight.
            ContentBlock selector = new ContentBlock();
            selector.order = order;
            if(activeNode.declarations == null) activeNode.declarations = new Vector();
            activeNode.declarations.addElement(selector);
            return selector;
        }
        // On failure, skips to the next ',' or '{' or the end. Nodes already created stay in the
        // tree but have no declarations.
        while(cssTok.token != ',' && cssTok.token != -1 &&
                cssTok.token != '{') cssTok.next(false);
        return null;

    }

    /** kind 1 is turned into 8 (id), kind 2 into 9 (class); 7 to 10 are attribute kinds */
    private CssRuleTree childFor(char kind, String key, String value) {
        boolean useVal = value != null && value.length() > 0;
        // A key of "id" or "class" with a non-empty value is forced to kind 8 or 9 whatever the
        // operator, so [class|="x"] is stored as a word match.
        if(kind == 0x01 || ("id".equals(key) && useVal)) {
            kind = 0x08;
        }
        else if(kind == 0x02 || ("class".equals(key) && useVal)) {
            kind = 0x9;
        }

        int ix = -1;
        if(kinds == null) {
            kinds = new StringBuffer();
            keys = new Vector();
            values = new Vector();
        }
        else {
            // Entries are appended only when no (kind, key) pair matches, so at most one entry
            // exists per pair; kinds stores each kind as a char.
            for(int i = 0; i < kinds.length(); i++) {
                if((kinds.charAt(i) == kind) && (keys.elementAt(i).equals(key))) {
                    ix = i;
                }
            }
        }
        if(kind == 0x7) { // attribute present: a single node, no values
            if(ix == -1) {
                ix = kinds.length();
                kinds.append(kind);
                keys.addElement(key);
                values.addElement(new CssRuleTree());
            }
            return (CssRuleTree) values.elementAt(ix);
        }
        else {
            if(ix == -1) {
                ix = kinds.length();
                kinds.append(kind);
                keys.addElement(key);
                values.addElement(new Hashtable());
            }
            // For the valued kinds, the node for this value is created on first use inside the
            // entry's Hashtable.
            return getOrCreate((Hashtable) values.elementAt(ix), value);
        }
    }

    private static CssRuleTree getOrCreate(Hashtable h, String key) {
        CssRuleTree rule;
        if((rule = (CssRuleTree) h.get(key)) == null) {
            rule = new CssRuleTree();
            h.put(key, rule);
        }
        return rule;
    }

    private static void applyKey(String elementName, String pseudoName, Hashtable elementAttributes,
            Hashtable pm, String key, Vector matches, Vector childRules, Vector siblingRules) {
        CssRuleTree node;
        // A missing value or map means there is nothing to match.
        if(key == null || pm == null) return;
        if((node = (CssRuleTree) pm.get(key)) != null) {
            node.collect(elementName, pseudoName, elementAttributes, matches, childRules, siblingRules);
        }
    }

    /** Inserts the matching declarations into matches by their order, and
      * queues the child and sibling rule nodes for the following elements.
      */
    public final void collect(final String elementName, final String pseudoName,
            final Hashtable elementAttributes, Vector matches, final Vector childRules, final Vector siblingRules) {

        // Each declaration is placed by a backward scan: it moves left past entries that compare
        // greater, so matches stays ordered by compareTo if it already was. An entry that compares
        // equal stays ahead of the new one.
        if(declarations != null && matches != null) {
            final int count = declarations.size();
            ContentBlock nextRule, candidateRule;
            for(int i = 0; i < count; i++) {
                boolean stopScan = false;
                nextRule = (ContentBlock) declarations.elementAt(i);
                int addPos = matches.size();
                while(addPos > 0 && !stopScan) {
                    candidateRule = (ContentBlock) matches.elementAt(addPos - 1);
                    int diff = candidateRule.compareTo(nextRule);
                    if(diff > 0) {
                        if(candidateRule == nextRule) {
                            addPos = -1;
                            stopScan = true;
                        }
                        else addPos--;
                    }
                    else stopScan = true;
                }
                if(addPos != -1) matches.insertElementAt(nextRule, addPos);
            }
        }

        String elementAttribute;
        if(this.kinds != null) {
            for(int i = 0; i < kinds.length(); i++) {
                char kind = kinds.charAt(i);
                String key = (String) keys.elementAt(i);
                elementAttribute = null;
                if(elementAttributes != null) {
                    elementAttribute = (String) elementAttributes.get(key);
                }
                // Attribute tests run only when the element has a non-empty value, so even [attr]
                // does not match an attribute whose value is empty.
                if(elementAttribute != null && elementAttribute.length() != 0) {
                    switch(kind) {
                    case 0x07:
                        // attribute is present
                        ((CssRuleTree) values.elementAt(i)).collect(elementName, pseudoName,
                                elementAttributes, matches, childRules, siblingRules);
                        break;

                    case 0x08:
                        applyKey(elementName, pseudoName, elementAttributes, (Hashtable) values.elementAt(i),
                                elementAttribute, matches, childRules, siblingRules);
                        break;

                    case 0x09:
                        // must match one of the words
                        Hashtable imm = (Hashtable) values.elementAt(i);
                        // For example, class "a b" looks up "a" and then "b"; each word that has a
                        // node collects its rules.
                        String[] immKeys = splitWords(elementAttribute);
                        for(int j = 0; j < immKeys.length; j++) {
                            applyKey(elementName, pseudoName, elementAttributes, imm, immKeys[j],
                                    matches, childRules, siblingRules);
                        }
                        break;

                    case 0x0a:
                        // must match the whole thing, or start with it and a dash
                        Hashtable pm = (Hashtable) values.elementAt(i);
                        // Every stored value has to be scanned. Lang "en-US" matches the keys "en"
                        // and "en-US" but not "en-GB".
                        Enumeration e = pm.keys();
                        while(e.hasMoreElements()) {
                            String elementKey = (String) e.nextElement();
                            if(elementAttribute.equals(elementKey) || elementAttribute.startsWith(new StringBuffer().append(elementKey).append('-').toString())) {
                                ((CssRuleTree) pm.get(elementKey)).collect(elementName, pseudoName, elementAttributes,
                                        matches, childRules, siblingRules);
                            }
                        }
                        break;

                    }
                }
            }
        }

        if(elementRules != null) {
            applyKey(elementName, pseudoName, elementAttributes, this.elementRules, elementName,
                    matches, childRules, siblingRules);
        }

        // The '>' subtree is not matched against this element; it is appended to the caller's
        // childRules vector.
        if(this.childRules != null && childRules != null) {
            childRules.addElement(this.childRules);
        }

        // Pseudo rules hang below the node of their compound selector, so they are reached only
        // after that node's other tests have passed.
        if(pseudoRules != null && pseudoName != null && pseudoName.length() > 0) {
            applyKey(elementName, pseudoName, elementAttributes, pseudoRules, pseudoName,
                    matches, childRules, siblingRules);
        }

        // The subtree after any combinator other than '>' is likewise appended to the caller's
        // siblingRules vector.
        if(this.siblingRules != null && siblingRules != null) {
            siblingRules.addElement(this.siblingRules);
        }
    }

    /** Splits a String containing many words with a space into an array.
      * Java should provide this.
      */
    private static String[] splitWords(String s) {
        // Counts the spaces, then sizes the array to count + 1. For example, "a b" gives ["a",
        // "b"], and "a  b" gives ["a", "", "b"].
        int len = 0, ix = 0, l = s.length();
        // count the spaces first, then fill the array.
        while((ix = s.indexOf(' ', ix)) != -1 && ix < l) {
            len++;
            if(ix >= 0) ix++;
        }
        String[] out = new String[len + 1];
        ix = 0;
        for(int i = 0; i < len; i++) {
            int old = ix;
            ix = s.indexOf(' ', ix);
            out[i] = s.substring(old, ix);
            ix++;
        }
        out[len] = s.substring(ix);
        return out;
    }

    public static String resolveUrl(String baseUrl, String url) {
        // With no base, url is returned unchanged.
        if(baseUrl == null || baseUrl.length() == 0) return url;

        int ix = url.indexOf(':');
        // A colon at index 2 to 6 counts as a scheme: in "http:" it is at 4. A one-letter prefix
        // such as "c:" has its colon at 1 and is treated as relative.
        if(ix > 1 && ix < 7) return url; // absolute, or invalid argument

        if(url.startsWith("//")) { // shortcut: inherits protocol
            ix = baseUrl.indexOf("//");
            return new StringBuffer().append(ix == -1 ? baseUrl : baseUrl.substring(0, ix)).append(url).toString();
        }

        ix = baseUrl.indexOf('#');
        int jx = baseUrl.indexOf('?');
        if(ix != -1 || jx != -1) {
            // The base is cut at the earlier of '#' and '?'.
            if(ix == -1) ix = jx;
            else if(jx == -1) ;
            else ix = Math.min(ix, jx);
            baseUrl = baseUrl.substring(0, ix);
        }
        ix = baseUrl.indexOf(':');
        if(url.startsWith("/")) {
            jx = baseUrl.indexOf('/', ix + 3);
            return new StringBuffer().append(jx == -1 ? baseUrl : baseUrl.substring(0, jx)).append(url).toString();
        }
        else {
            jx = baseUrl.lastIndexOf('/');
            if(jx > ix + 2) { // http:// etc
                return new StringBuffer().append(baseUrl.substring(0, jx + 1)).append(url).toString();
            }
            else return new StringBuffer().append(baseUrl).append('/').append(url).toString();
        }
    }

}
