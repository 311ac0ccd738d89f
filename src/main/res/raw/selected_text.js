(function () {
    var text = window.getSelection().toString();
    JSWebViewInterface.show('Get_Selected_Text', text ? text : 'PrisaRio_Get_Selected_Text_Invalid');
})();
