java -Djava.library.path=dll -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8099 -jar target\control-de-accesos.jar --debug %*
