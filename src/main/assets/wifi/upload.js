// Sends each chosen file to the reader's Wi-Fi transfer server: POST /upload?name=FILE_NAME,
// the file's bytes as the body, one file after the other.
function uploadFiles(input) {
	var files = input.files;
	var list = document.getElementById('result');
	var index = 0;
	function next() {
		if (index >= files.length) {
			input.value = '';
			return;
		}
		var file = files[index++];
		var item = document.createElement('li');
		item.textContent = file.name + ' ...';
		list.appendChild(item);
		var request = new XMLHttpRequest();
		request.open('POST', '/upload?name=' + encodeURIComponent(file.name));
		request.onload = function () {
			item.textContent = file.name + (request.status == 200 ? ' \u2714' : ' \u2718');
			next();
		};
		request.onerror = function () {
			item.textContent = file.name + ' \u2718';
			next();
		};
		request.send(file);
	}
	next();
}
