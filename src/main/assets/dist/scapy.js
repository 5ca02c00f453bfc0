/*
 * Scapy picker script, loaded in the page of ScapyWebView by dist/boot.js.
 *
 * It talks to the app through the ScapyAndroid interface (ScapyJsInterface):
 *   ack(action, contextJson, extra), error(action, contextJson, errno), getScapyCssFile().
 * The context JSON is a JsContext: {base, current, stack} of JsSelector {id, type, value, count, label}.
 * A value is a CSS selector made of tags, classes and " > " only, so jsoup's select() reads it as
 * the browser does. Plain ES5: it must run in old Android web views.
 */
(function (window, document) {
    "use strict";

    // Never build twice in the same page
    if (window.Scapy) {
        return;
    }

    var ACTION_CONFIGURE = "configure";
    var ACTION_INITIALIZE = "initialize";
    var ACTION_CLICK = "click";
    var ACTION_VALID = "valid";
    var ACTION_DELETE = "delete";
    var ACTION_RESET = "reset";
    var ACTION_CANCEL = "cancel";
    var ACTION_CLEAR = "clear";
    var ACTION_RESTORE = "restore";

    var ERRNO_UPDATE_FAIL_BAD_BASE = "error-update-fail-bad-base";
    var ERRNO_VALID_FAIL_DIFFERENT_BASE = "error-valid-fail-different-base";

    var CHILD = " > ";
    var HIGHLIGHT_PREFIX = "scapy-hl-";
    var HIGHLIGHT_BASE = HIGHLIGHT_PREFIX + "base";
    var HIGHLIGHT_SELECTED = HIGHLIGHT_PREFIX + "selected";
    var HIGHLIGHT_CURRENT = HIGHLIGHT_PREFIX + "current";
    var IDENTIFIER = /^-?[_a-zA-Z][_a-zA-Z0-9-]*$/;
    var TAG_NAME = /^[a-z][a-z0-9-]*$/;

    var context = { base: null, current: null, stack: [] };
    var nextId = 1;

    // -----------------------------------
    // DOM helpers
    // -----------------------------------

    function select(value) {
        try {
            return Array.prototype.slice.call(document.querySelectorAll(value));
        } catch (e) {
            return [];
        }
    }

    // Class attribute read and written directly: works for HTML and SVG elements alike
    function getClasses(element) {
        var attribute = element.getAttribute("class");
        return attribute ? attribute.split(/\s+/).filter(function (name) { return name.length > 0; }) : [];
    }

    function setClasses(element, classes) {
        if (classes.length > 0) {
            element.setAttribute("class", classes.join(" "));
        } else {
            element.removeAttribute("class");
        }
    }

    function tagOf(element) {
        return element.tagName.toLowerCase();
    }

    // One step of a selector: tag and the page's own classes (ours and odd names left out)
    function step(element) {
        var tag = tagOf(element);
        var classes = [];
        getClasses(element).forEach(function (name) {
            if (IDENTIFIER.test(name) && name.indexOf(HIGHLIGHT_PREFIX) !== 0 && classes.indexOf(name) < 0) {
                classes.push(name);
            }
        });
        return (TAG_NAME.test(tag) ? tag : "*") + (classes.length > 0 ? "." + classes.join(".") : "");
    }

    // Steps from the child of ancestor down to element, joined with " > "
    function path(ancestor, element) {
        var steps = [];
        for (var node = element; node && node !== ancestor; node = node.parentNode) {
            steps.unshift(step(node));
        }
        return steps.join(CHILD);
    }

    function typeOf(element) {
        if (tagOf(element) === "img") {
            return "image";
        }
        for (var node = element; node && node.nodeType === 1; node = node.parentNode) {
            if (tagOf(node) === "a") {
                return "link";
            }
        }
        return "text";
    }

    // -----------------------------------
    // Selectors
    // -----------------------------------

    function createSelector(id, element, value, label) {
        return { id: id, type: typeOf(element), value: value, count: select(value).length, label: label };
    }

    // Only the JsSelector fields go back to Java
    function copySelector(selector) {
        if (!selector) {
            return null;
        }
        return {
            id: selector.id,
            type: selector.type,
            value: selector.value,
            count: selector.count,
            label: selector.label === undefined ? null : selector.label
        };
    }

    function fitsBase(value) {
        var base = context.base.value;
        return value === base || value.indexOf(base + CHILD) === 0;
    }

    // The block of the base holding element (element itself or its nearest ancestor)
    function findBlock(element) {
        var blocks = select(context.base.value);
        for (var node = element; node && node.nodeType === 1; node = node.parentNode) {
            if (blocks.indexOf(node) >= 0) {
                return node;
            }
        }
        return null;
    }

    // The repeated block of a selection: the shortest prefix of its value whose elements each
    // hold at most one of the selected elements. base.count is the number of blocks.
    function computeBase(value) {
        var parts = value.split(CHILD);
        var targets = select(value);
        for (var i = 1; i <= parts.length; i++) {
            var prefix = parts.slice(0, i).join(CHILD);
            var blocks = select(prefix);
            var single = blocks.length > 0 && blocks.every(function (block) {
                return targets.filter(function (target) { return block.contains(target); }).length <= 1;
            });
            if (single || i === parts.length) {
                return blocks.length > 0 ? createSelector(0, blocks[0], prefix, null) : null;
            }
        }
        return null;
    }

    function indexOfId(id) {
        for (var i = 0; i < context.stack.length; i++) {
            if (context.stack[i].id === id) {
                return i;
            }
        }
        return -1;
    }

    // No selection left, no base
    function syncBase() {
        if (context.stack.length === 0) {
            context.base = null;
        }
    }

    // -----------------------------------
    // Highlights and messages
    // -----------------------------------

    function mark(selector, className) {
        if (selector) {
            select(selector.value).forEach(function (element) {
                var classes = getClasses(element);
                classes.push(className);
                setClasses(element, classes);
            });
        }
    }

    function highlight() {
        select("." + HIGHLIGHT_BASE + ", ." + HIGHLIGHT_SELECTED + ", ." + HIGHLIGHT_CURRENT).forEach(function (element) {
            setClasses(element, getClasses(element).filter(function (name) {
                return name.indexOf(HIGHLIGHT_PREFIX) !== 0;
            }));
        });
        mark(context.base, HIGHLIGHT_BASE);
        context.stack.forEach(function (selector) {
            mark(selector, HIGHLIGHT_SELECTED);
        });
        mark(context.current, HIGHLIGHT_CURRENT);
    }

    function ack(action) {
        highlight();
        window.ScapyAndroid.ack(action, JSON.stringify(context), "");
    }

    function error(action, errno) {
        window.ScapyAndroid.error(action, JSON.stringify(context), errno);
    }

    function addStyle() {
        var css = window.ScapyAndroid.getScapyCssFile();
        if (!css || document.getElementById("scapy-style")) {
            return;
        }
        var style = document.createElement("style");
        style.id = "scapy-style";
        style.type = "text/css";
        style.appendChild(document.createTextNode(css));
        (document.head || document.documentElement).appendChild(style);
    }

    // -----------------------------------
    // Click: the clicked element becomes the current selector
    // -----------------------------------

    function onClick(event) {
        // Links and buttons must not navigate
        event.preventDefault();
        event.stopPropagation();

        var element = event.target;
        while (element && element.nodeType !== 1) {
            element = element.parentNode;
        }
        if (!element || !document.body || !document.body.contains(element)) {
            return;
        }

        var value;
        if (context.base) {
            var block = findBlock(element);
            if (!block) {
                error(ACTION_CLICK, ERRNO_UPDATE_FAIL_BAD_BASE);
                return;
            }
            value = block === element ? context.base.value : context.base.value + CHILD + path(block, element);
        } else {
            value = path(document.documentElement, element);
        }

        // A new pick replaces the current one and keeps its id and label
        var old = context.current;
        context.current = createSelector(old ? old.id : nextId++, element, value, old ? old.label : null);
        ack(ACTION_CLICK);
    }

    // -----------------------------------
    // Commands called by ScapyJsInterface
    // -----------------------------------

    window.Scapy = {

        valid: function () {
            var current = context.current;
            if (!current) {
                return;
            }
            if (context.base && !fitsBase(current.value)) {
                error(ACTION_VALID, ERRNO_VALID_FAIL_DIFFERENT_BASE);
                return;
            }
            if (!context.base) {
                context.base = computeBase(current.value);
            }
            context.stack.push(current);
            context.current = null;
            ack(ACTION_VALID);
        },

        cancel: function () {
            context.current = null;
            ack(ACTION_CANCEL);
        },

        "delete": function (id) {
            var index = indexOfId(id);
            if (index < 0) {
                return;
            }
            context.stack.splice(index, 1);
            syncBase();
            ack(ACTION_DELETE);
        },

        reset: function (id) {
            var index = indexOfId(id);
            if (index < 0) {
                return;
            }
            context.current = context.stack.splice(index, 1)[0];
            syncBase();
            ack(ACTION_RESET);
        },

        clear: function () {
            context = { base: null, current: null, stack: [] };
            ack(ACTION_CLEAR);
        },

        restore: function (json) {
            var saved = typeof json === "string" ? JSON.parse(json) : json;
            context = {
                base: copySelector(saved.base),
                current: copySelector(saved.current),
                stack: (saved.stack || []).map(copySelector)
            };
            // Ids stay unique after the restored ones
            context.stack.concat(context.current ? [context.current] : []).forEach(function (selector) {
                nextId = Math.max(nextId, selector.id + 1);
            });
            ack(ACTION_RESTORE);
        }
    };

    // -----------------------------------
    // Start
    // -----------------------------------

    addStyle();
    ack(ACTION_CONFIGURE);

    // Capture phase: the page's own handlers never see the click
    document.addEventListener("click", onClick, true);
    ack(ACTION_INITIALIZE);

})(window, document);
