## 在线用户页：表格加载 getOnlineUser.ajax → loginRegs
document.title = '在线用户';
document.body.insertAdjacentHTML('beforeend', '<h3>' + document.title + '</h3><div id="list"></div>');
jesTable('list', 'getOnlineUser.ajax?f=BSYS.0408.getOnlineUser&start=0&limit=100', 'loginRegs');
