## 在线用户页：表格加载 getOnlineUser.ajax → loginRegs
document.title = '在线用户';
document.body.insertAdjacentHTML('beforeend', '<h3>' + document.title + '</h3><div id="list"></div>');
jesTable('list', 'getOnlineUser.ajax?f=BSYS.0408.getOnlineUser&start=0&limit=100', 'loginRegs');
jesForm('按条件查询', 'getOnlineUser.ajax?f=BSYS.0408.getOnlineUser', ['start=0', 'limit=100', 'f.u.USER_ID:eq'], {list: 'list', root: 'loginRegs'});
jesForm('部门', 'listDepart.ajax?f=BSYS.0408.listDepart', []);
jesForm('机构树', 'getInstsTree.ajax?f=BSYS.0408.getInstsTree', []);
jesForm('查找用户', 'searchUsers.ajax?f=BSYS.0408.searchUsers', ['query']);
jesForm('下线', 'offline.ajax?f=BSYS.0408.offline', ['loginId']);
jesForm('批量下线', 'offlineMult.ajax?f=BSYS.0408.offlineMult', ['loginIds']);
