// jsdom tests of the picker script (src/main/assets/dist): run with `npm ci && node --test` here.
const test = require("node:test");
const assert = require("node:assert");
const fs = require("node:fs");
const path = require("node:path");
const { JSDOM, ResourceLoader } = require("jsdom");

const root = path.join(__dirname, "../../..");
const asset = (file) => fs.readFileSync(path.join(root, "src/main/assets", file), "utf8");
const data = (file) => fs.readFileSync(path.join(root, "src/test/resources/scapy", file), "utf8");

// The fixture page with a stub ScapyAndroid recording the script's calls
function open(runScripts, resources) {
    const calls = [];
    const dom = new JSDOM(data("page.html"), { url: "http://shop.test/", runScripts, resources,
        beforeParse(win) {
            win.ScapyAndroid = {
                ack: (action, json, extra) => calls.push({ action, ctx: JSON.parse(json), extra }),
                error: (action, json, errno) => calls.push({ action, ctx: JSON.parse(json), errno }),
                getScapyCssFile: () => asset("dist/scapy.css")
            };
        } });
    const doc = dom.window.document;
    return { win: dom.window, doc, calls, last: () => calls[calls.length - 1],
        count: (cls) => doc.querySelectorAll(".scapy-hl-" + cls).length,
        click(selector, index = 0) {
            const event = new dom.window.MouseEvent("click", { bubbles: true, cancelable: true });
            doc.querySelectorAll(selector)[index].dispatchEvent(event);
            return event;
        } };
}

function picker() {
    const page = open("outside-only");
    page.win.eval(asset("dist/scapy.js"));
    return page;
}

const LIST = "body > div.list > article.item";
const sel = (id, type, value, count, label = null) => ({ id, type, value, count, label });
const BASE = sel(0, "text", LIST, 3);
const TITLE = sel(1, "text", LIST + " > h2.title", 3);

test("boot.js loads scapy.js once from localhost:5894: css, configure, initialize", async () => {
    const urls = [];
    class Assets extends ResourceLoader {
        fetch(url) {
            urls.push(url);
            const local = url.match(/^http:\/\/localhost:5894\/(.+)$/);
            return local ? Promise.resolve(Buffer.from(asset(local[1]))) : null;
        }
    }
    const page = open("dangerously", new Assets());
    page.win.eval(asset("dist/boot.js"));
    await new Promise((done) => page.doc.getElementById("scapy-script").addEventListener("load", done));
    page.win.eval(asset("dist/boot.js"));
    page.win.eval(asset("dist/scapy.js"));
    assert.deepStrictEqual(urls, ["http://localhost:5894/dist/scapy.js"]);
    assert.deepStrictEqual(page.calls.map((c) => c.action), ["configure", "initialize"]);
    assert.deepStrictEqual(page.last().ctx, { base: null, current: null, stack: [] });
    assert.strictEqual(page.doc.querySelectorAll("#scapy-style").length, 1);
    assert.strictEqual(typeof page.win.Scapy.valid, "function");
});

test("click: current selector, highlight, links do not navigate", () => {
    const page = picker();
    const event = page.click("a.more");
    assert.ok(event.defaultPrevented);
    assert.deepStrictEqual(page.last(), { action: "click", extra: "",
        ctx: { base: null, stack: [], current: sel(1, "link", LIST + " > a.more", 3) } });
    assert.strictEqual(page.count("current"), 3);
    page.click("img.thumb");
    assert.deepStrictEqual(page.last().ctx.current, sel(1, "image", LIST + " > img.thumb", 3));
});

test("valid: pushes current and sets the base block", () => {
    const page = picker();
    page.click("h2.title");
    page.win.Scapy.valid();
    assert.deepStrictEqual(page.last(), { action: "valid", extra: "",
        ctx: { base: BASE, current: null, stack: [TITLE] } });
    assert.strictEqual(page.count("base"), 3);
    assert.strictEqual(page.count("selected"), 3);
    page.click("span.price", 1);
    assert.deepStrictEqual(page.last().ctx.current, sel(2, "text", LIST + " > span.price", 3));
});

test("error: click outside the base blocks", () => {
    const page = picker();
    page.click("h2.title");
    page.win.Scapy.valid();
    page.click("h1.logo");
    assert.deepStrictEqual(page.last(), { action: "click", errno: "error-update-fail-bad-base",
        ctx: { base: BASE, current: null, stack: [TITLE] } });
});

test("error: valid of a selection outside the base", () => {
    const page = picker();
    const ctx = { base: BASE, current: sel(2, "text", "body > div.header > h1.logo", 1), stack: [TITLE] };
    page.win.Scapy.restore(JSON.stringify(ctx));
    page.win.Scapy.valid();
    assert.deepStrictEqual(page.last(), { action: "valid", errno: "error-valid-fail-different-base", ctx });
});

test("cancel", () => {
    const page = picker();
    page.click("h2.title");
    page.win.Scapy.cancel();
    assert.deepStrictEqual(page.last().action, "cancel");
    assert.deepStrictEqual(page.last().ctx, { base: null, current: null, stack: [] });
    assert.strictEqual(page.count("current"), 0);
});

test("delete: base goes with the last selector", () => {
    const page = picker();
    page.click("h2.title");
    page.win.Scapy.valid();
    page.click("span.price");
    page.win.Scapy.valid();
    page.win.Scapy.delete(1);
    assert.deepStrictEqual(page.last(), { action: "delete", extra: "",
        ctx: { base: BASE, current: null, stack: [sel(2, "text", LIST + " > span.price", 3)] } });
    page.win.Scapy.delete(2);
    assert.deepStrictEqual(page.last().ctx, { base: null, current: null, stack: [] });
});

test("reset: the selector becomes current again", () => {
    const page = picker();
    page.click("h2.title");
    page.win.Scapy.valid();
    page.click("span.price");
    page.win.Scapy.valid();
    page.win.Scapy.reset(1);
    assert.deepStrictEqual(page.last(), { action: "reset", extra: "",
        ctx: { base: BASE, current: TITLE, stack: [sel(2, "text", LIST + " > span.price", 3)] } });
});

test("clear", () => {
    const page = picker();
    page.click("h2.title");
    page.win.Scapy.valid();
    page.win.Scapy.clear();
    assert.deepStrictEqual(page.last(), { action: "clear", extra: "", ctx: { base: null, current: null, stack: [] } });
    assert.strictEqual(page.count("selected") + page.count("base"), 0);
});

test("restore: context re-applied with its labels, ids go on", () => {
    const page = picker();
    const ctx = JSON.parse(data("context.json"));
    ctx.stack.forEach((s, i) => { s.label = "it's \"" + i + "\""; });
    page.win.Scapy.restore(JSON.stringify(ctx));
    assert.deepStrictEqual(page.last(), { action: "restore", extra: "", ctx });
    assert.strictEqual(page.count("selected"), 12);
    page.click("article", 2);
    assert.deepStrictEqual(page.last().ctx.current, sel(5, "text", LIST, 3));
});

test("title, price, image, link give src/test/resources/scapy/context.json", () => {
    const page = picker();
    [["h2.title", 0], ["span.price", 1], ["img.thumb", 2], ["a.more", 0]].forEach(([selector, index]) => {
        page.click(selector, index);
        page.win.Scapy.valid();
    });
    assert.deepStrictEqual(page.last().ctx, JSON.parse(data("context.json")));
});
