(function () {
    var urls = [];
    for (var i = 0; i < document.images.length; i++) {
        var src = document.images[i].src;
        if (src && src.indexOf('http') === 0) urls.push(src);
    }
    JSWebViewInterface.show('GetContentImage', urls.join('$'));
})();
