## 加密页：无列表，表单调用 getEncryptValue.ajax
document.title = '字符串加密';
document.body.insertAdjacentHTML('beforeend', '<h3>' + document.title + '</h3>');
jesForm('加密', 'getEncryptValue.ajax?f=BSYS.0413', ['inputString']);
