## 二维码页：无列表，表单调用 generateQRCode.ajax，返回的每个图片经 getQRCodeImageFile.do 显示
document.title = '二维码生成';
document.body.insertAdjacentHTML('beforeend', '<h3>' + document.title + '</h3>');
function showQRCodes(answer, out) {
    ((answer.result || {}).filePath || []).forEach(function (p) {
        out.appendChild(document.createElement('img')).src = 'getQRCodeImageFile.do?f=BSYS.0418&filePath=' + encodeURIComponent(p);
    });
}
jesForm('由文本生成', 'generateQRCode.ajax?f=BSYS.0418', ['type=text', 'targetText'], {then: showQRCodes});
jesForm('由文件生成', 'generateQRCode.ajax?f=BSYS.0418', ['type=file', '@file'], {then: showQRCodes});
