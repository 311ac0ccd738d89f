(function () {
    if (!document.body || !document.body.innerHTML.trim()) JSWebViewInterface.show('PrisaRio_WebView_Content', 'PrisaRio_WebView_Content_Invalid');
})();
