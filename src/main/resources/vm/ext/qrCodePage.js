## 二维码页：只有标题（无列表）
document.title = '二维码生成';
document.body.insertAdjacentHTML('beforeend', '<h3>' + document.title + '</h3>');
