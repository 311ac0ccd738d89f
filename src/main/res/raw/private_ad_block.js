(function () {
    var ads = document.getElementsByClassName('PRISARIO_AD_MARK');
    for (var i = 0; i < ads.length; i++) ads[i].style.display = 'none';
    if (ads.length) JSWebViewInterface.show('PrisaRio_Ad_Block_Url', location.href);
})();
