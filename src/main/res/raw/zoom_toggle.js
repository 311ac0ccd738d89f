(function () {
    var meta = document.querySelector('meta[name="viewport"]');
    if (meta) JSWebViewInterface.show('PrisaRio_Web_Support_Zoom', meta.content);
})();
