<script type="text/javascript">
// Fits the pictures of the exercise to the width of the page: images that are wider than the
// page, and elements that show a picture as their background, are scaled down to the page width.
(function () {
    function adjustPictures() {
        var maxWidth = document.body.clientWidth;
        var images = document.getElementsByTagName('img');
        for (var i = 0; i < images.length; i++) {
            if (images[i].naturalWidth > maxWidth || images[i].offsetWidth > maxWidth) {
                images[i].style.width = '100%';
                images[i].style.height = 'auto';
            }
        }
        var all = document.querySelectorAll('.exer_content [style*="background-image"]');
        for (var j = 0; j < all.length; j++) {
            if (all[j].offsetWidth > maxWidth) {
                all[j].style.width = '100%';
                all[j].style.backgroundSize = 'contain';
                all[j].style.backgroundRepeat = 'no-repeat';
            }
        }
    }
    if (document.readyState === 'complete') {
        adjustPictures();
    } else {
        window.addEventListener('load', adjustPictures);
    }
})();
</script>
