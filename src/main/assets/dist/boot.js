(function () {
    /* Loads the Scapy picker script once, from the assets served on localhost:5894 */
    if (window.Scapy || document.getElementById("scapy-script")) {
        return;
    }
    var script = document.createElement("script");
    script.id = "scapy-script";
    script.type = "text/javascript";
    script.src = "http://localhost:5894/dist/scapy.js";
    (document.head || document.getElementsByTagName("head")[0] || document.documentElement).appendChild(script);
})();
