/**
 * jesTable(containerId, url, root): 取 url 的 JSON，取 json[root]（root 为空时即响应本身）作为列表，
 * 每个属性一列渲染成 HTML 表格放入 containerId 元素。
 */
function jesTable(containerId, url, root) {
    jesTable.loaded[containerId] = [url, root];
    var box = document.getElementById(containerId);
    fetch(url, {credentials: 'same-origin'}).then(function (resp) {
        if (!resp.ok) {
            throw new Error(resp.status + ' ' + resp.statusText);
        }
        return resp.json();
    }).then(function (json) {
        var rows = root ? json[root] : json;
        if (!Array.isArray(rows)) {
            rows = rows == null ? [] : [rows];
        }
        rows = rows.map(function (x) { return x !== null && typeof x === 'object' ? x : {value: x}; });
        var cols = [];
        rows.forEach(function (row) {
            Object.keys(row).forEach(function (k) { if (cols.indexOf(k) < 0) { cols.push(k); } });
        });
        var table = document.createElement('table');
        table.border = 1;
        var head = table.createTHead().insertRow();
        cols.forEach(function (c) {
            var th = document.createElement('th');
            th.textContent = c;
            head.appendChild(th);
        });
        var body = table.createTBody();
        rows.forEach(function (row) {
            var tr = body.insertRow();
            cols.forEach(function (c) {
                var v = row[c];
                tr.insertCell().textContent = v == null ? '' : (typeof v === 'object' ? JSON.stringify(v) : String(v));
            });
        });
        box.innerHTML = '';
        box.appendChild(table);
    }).catch(function (e) {
        box.textContent = String(e);
    });
}
jesTable.loaded = {};

/**
 * jesForm(title, url, params, opts)：在页面末尾加一个 url 的表单，每个请求参数一个输入框（'名' 或 '名=默认值'，
 * '@名' 为文件框，表单即以 multipart 发送），提交后把应答（文本，或排版后的 JSON）显示在表单下，再重新加载页面上的列表。
 * opts.json：一个文本框（以它为初值），其文本作为 JSON 请求体发送；opts.download：普通表单在新窗口提交，浏览器保存文件；
 * opts.list、opts.root：用输入的值重新加载该列表（页面上没有该 id 的元素时加在表单下）；opts.log：应答的线程号（或 message）用 showOnlineLog 显示在线日志；
 * opts.then(answer, out)：应答的其它显示。
 */
function jesForm(title, url, params, opts) {
    opts = opts || {};
    var form = document.createElement('form');
    form.method = 'post';
    form.action = url;
    form.appendChild(document.createElement('h4')).textContent = title;
    if (opts.json) {
        form.appendChild(document.createElement('textarea')).value = opts.json;
    }
    params.forEach(function (p) {
        var label = form.appendChild(document.createElement('label'));
        var input = document.createElement('input');
        var eq = p.indexOf('=');
        input.name = (eq < 0 ? p : p.substring(0, eq)).replace(/^@/, '');
        input.value = eq < 0 ? '' : p.substring(eq + 1);
        input.type = p.charAt(0) === '@' ? 'file' : 'text';
        label.textContent = input.name + ' ';
        label.appendChild(input);
        label.insertAdjacentText('beforeend', ' ');
    });
    form.appendChild(document.createElement('button')).textContent = '提交';
    var out = document.createElement('pre');
    if (opts.download) {
        form.target = '_blank';
    } else {
        form.addEventListener('submit', function (e) {
            e.preventDefault();
            var data = new FormData(form);
            if (opts.list) {
                jesTable(opts.list, url + '&' + new URLSearchParams(data), opts.root);
                return;
            }
            var body = opts.json ? form.elements[0].value
                : form.querySelector('input[type=file]') ? data : new URLSearchParams(data);
            fetch(url, {method: 'POST', credentials: 'same-origin', body: body,
                headers: opts.json ? {'Content-Type': 'application/json'} : {}}).then(function (resp) {
                return resp.text().then(function (text) {
                    return resp.ok ? text : resp.status + ' ' + text;
                });
            }).then(function (text) {
                var answer = text;
                try { answer = JSON.parse(text); } catch (x) { answer = text; }
                out.textContent = typeof answer === 'string' ? answer : JSON.stringify(answer, null, 2);
                Object.keys(jesTable.loaded).forEach(function (id) {
                    jesTable(id, jesTable.loaded[id][0], jesTable.loaded[id][1]);
                });
                if (opts.log) {
                    showOnlineLog((answer && answer.message) || answer);
                }
                if (opts.then) {
                    opts.then(answer, out);
                }
            }).catch(function (x) {
                out.textContent = String(x);
            });
        });
    }
    document.body.appendChild(form);
    document.body.appendChild(out);
    if (opts.list && !document.getElementById(opts.list)) {
        document.body.appendChild(document.createElement('div')).id = opts.list;
    }
}
