## 加密页：只有标题（无列表）
document.title = '字符串加密';
document.body.insertAdjacentHTML('beforeend', '<h3>' + document.title + '</h3>');
